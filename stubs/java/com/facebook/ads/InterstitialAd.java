// Stand-in for the Facebook ad service's interstitial (stubs/): loading never completes.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }
}
