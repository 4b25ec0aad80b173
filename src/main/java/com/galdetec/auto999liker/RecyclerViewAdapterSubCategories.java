/*
 * Passes a null view to TagRowsAdapter, so copy notices here show as toasts, and loads the given
 * index-aligned lists once.
 */
package com.galdetec.auto999liker;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/** The subcategories of one category in SubCatActivity. */
public class RecyclerViewAdapterSubCategories extends TagRowsAdapter {

    public RecyclerViewAdapterSubCategories(Context context, List<String> names, List<String> ids, List<String> tags, InterstitialAd interstitialAd) {
        super(context, null, interstitialAd);
        animateTo(names, ids, tags);
    }
}
