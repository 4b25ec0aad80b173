/*
 * Base class for the tag-set lists. Subclasses fill names and tags, which must stay index-aligned,
 * and may override onLongPress. A tap copies and notifies, then shows the interstitial only if it
 * has already finished loading, so a tap never waits for an ad.
 */
package com.galdetec.auto999liker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a tag set's name and tags; a tap puts the tags on the clipboard and says so, on the
 * fragment view when there is one, else in a toast.
 */
abstract class TagRowsAdapter extends RecyclerView.Adapter<TagRowsAdapter.ViewHolder> {

    Context context;
    /**
     * Null means there is no view to anchor a Snackbar, which sends copyTags to a toast instead.
     */
    View view;
    /**
     * Must not be null, because copyTags calls isLoaded on every tap.
     */
    InterstitialAd interstitialAd;
    /**
     * Package-visible and mutable so subclasses can append to them; animateTo replaces them by
     * reference.
     */
    List<String> names = new ArrayList<String>();
    List<String> tags = new ArrayList<String>();

    TagRowsAdapter(Context context, View view, InterstitialAd interstitialAd) {
        this.context = context;
        this.view = view;
        this.interstitialAd = interstitialAd;
    }

    /** Replaces the rows with the given index-aligned lists; the ids are not shown. */
    public void animateTo(List<String> names, List<String> ids, List<String> tags) {
        // Keeps the callers' lists themselves, so later changes to them appear at the next redraw.
        this.names = names;
        this.tags = tags;
        notifyDataSetChanged();
    }

    void copyTags(int position) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the set's name, and its text is the tags.
        clipboard.setPrimaryClip(ClipData.newPlainText(names.get(position), tags.get(position)));
        if (view != null) {
            Snackbar.make(view, R.string.copied, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Does nothing by default; RecyclerViewAdapterMy overrides it.
     */
    void onLongPress(int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_tags, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        holder.tags.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from names, so tags must be at least as long.
        return names.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView tags;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            tags = (TextView) itemView.findViewById(R.id.tags);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyTags(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongPress(getAdapterPosition());
                    // Returning true consumes the long press, so the row's click does not also
                    // copy the tags.
                    return true;
                }
            });
        }
    }
}
