/*
 * Stand-in for Google Play services app indexing (a host service): AppIndexApi keeps the app URIs (as text)
 * being viewed, refusing calls through a client that is not connected.
 */
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndex {

    public static final Api APP_INDEX_API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {

        public final List<String> viewing = new ArrayList<String>();

        public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUri,
                         List<?> outLinks) {
            check(client);
            viewing.add(appUri.toString());
        }

        public void viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
            check(client);
            viewing.remove(appUri.toString());
        }

        private void check(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
        }
    }
}
