package com.torratro.api.model;

import com.adnetwork.NativeTeaserAd;

/**
 * A promoted row in a question list, carrying the ad network's native ad.
 */
public class AdsQuestion extends Question {

    public transient NativeTeaserAd nativeTeaserAd;
}
