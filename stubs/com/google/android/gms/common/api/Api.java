/* Stand-in for a Google Play services API descriptor (host service): names the API only. */
package com.google.android.gms.common.api;

public class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
