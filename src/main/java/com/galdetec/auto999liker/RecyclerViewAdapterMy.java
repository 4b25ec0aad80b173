/*
 * Loads the saved tag sets from shared preferences once, at construction. New sets are appended in
 * memory through updateAdd. A long press passes the row's index, name and tags to Tab_My.
 */
package com.galdetec.auto999liker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

/** The tag sets that Tab_My keeps in the shared preferences; a long press edits one. */
public class RecyclerViewAdapterMy extends TagRowsAdapter {

    Tab_My tabMy;

    public RecyclerViewAdapterMy(Context context, Tab_My tabMy, View view, InterstitialAd interstitialAd) {
        super(context, view, interstitialAd);
        this.tabMy = tabMy;
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        int size = sharedPreferences.getInt("size_my", 0);
        // Keys are 1-based. For example, size_my 2 reads my_name_1, my_tags_1, my_name_2 and
        // my_tags_2, and a missing key gives an empty string.
        for (int n = 1; n <= size; n++) {
            names.add(sharedPreferences.getString("my_name_" + n, ""));
            tags.add(sharedPreferences.getString("my_tags_" + n, ""));
        }
    }

    public void updateAdd(String name, String tags) {
        names.add(name);
        this.tags.add(tags);
        // Only the new last row is redrawn, and nothing is written to preferences here.
        notifyItemInserted(names.size() - 1);
    }

    @Override
    void onLongPress(int position) {
        // position is 0-based, so row 0 holds the set loaded from my_name_1.
        tabMy.showBuilderEdit(String.valueOf(position), names.get(position), tags.get(position));
    }
}
