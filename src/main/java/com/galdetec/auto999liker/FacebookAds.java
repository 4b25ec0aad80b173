/*
 * Builds an interstitial for PLACEMENT_ID and starts its load at once, returning the ad for the
 * caller to keep.
 */
package com.galdetec.auto999liker;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class FacebookAds {

    /**
     * Package-private, so only classes in this package can read it.
     */
    static final String PLACEMENT_ID = "0000000000000000_0000000000000000";

    /** Starts loading an interstitial; it is shown only once it has loaded. */
    public static InterstitialAd facebookInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context, PLACEMENT_ID);
        interstitialAd.loadAd();
        return interstitialAd;
    }
}
