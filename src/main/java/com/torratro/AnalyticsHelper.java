/*
 * Sends one screen-view hit named pageName through the application's global Analytics tracker. The
 * activity's Application must be an AMApplication, otherwise the cast fails.
 */
package com.torratro;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {

    public static void sendScreenInfo(Activity activity, String pageName) {
        Tracker t = ((AMApplication) activity.getApplication()).getTracker(AMApplication.TrackerName.GLOBAL_TRACKER);
        t.setScreenName(pageName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
