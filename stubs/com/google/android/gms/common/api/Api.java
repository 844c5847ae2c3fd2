/* Stand-in for a Google Play services API descriptor (host service): a token handed to the client. */
package com.google.android.gms.common.api;

public class Api {
}
