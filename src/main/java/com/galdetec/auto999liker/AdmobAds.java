/*
 * Initializes MobileAds with Admob_app on every call, then creates an AdView and starts a load
 * with a default request. It returns the view without attaching it anywhere.
 */
package com.galdetec.auto999liker;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdmobAds {

    /** Requests a banner for the screen whose root view is given. */
    public static AdView createLoadBanner(Context context, View root) {
        MobileAds.initialize(context, Const.Admob_app);
        AdView adView = new AdView(context);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
