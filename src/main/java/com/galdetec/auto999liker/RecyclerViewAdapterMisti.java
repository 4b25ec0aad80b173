/*
 * Fills the tag rows with all of MainActivity's subcategories, once, at construction. The rows
 * hold MainActivity's own lists, not copies.
 */
package com.galdetec.auto999liker;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

/** Every subcategory that MainActivity holds. */
public class RecyclerViewAdapterMisti extends TagRowsAdapter {

    public RecyclerViewAdapterMisti(Context context, View view, InterstitialAd interstitialAd) {
        super(context, view, interstitialAd);
        // The context must be a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) context;
        animateTo(mainActivity.getArraySubCatNames(), mainActivity.getArraySubCatIds(), mainActivity.getArraySubCatTags());
    }
}
