/*
 * Stand-in for the ad network's native teaser ad (an ad service, not rebuilt): it only remembers
 * the view it is registered with.
 */
package com.adnetwork;

import android.view.View;

public class NativeTeaserAd {

    private View registeredView;

    public void registerView(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public View getRegisteredView() {
        return registeredView;
    }
}
