/*
 * Each row shows its Song's title and shows the Song's selected flag in the check box. The Song is
 * stored as the box's tag so the listener can tell which song a box stands for. The adapter never
 * changes selection itself: a tap only forwards the box and the row's position, and each bind
 * restores the box from isSelected.
 */
package com.download.MusicPlayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.download.fvd.data.Song;
import com.galdetec.auto999liker.R;

import java.util.List;

/**
 * The local songs that can be added to a playlist, each with a check box. A row tap hands the row's
 * box, tagged with its Song, to the listener, which decides the box's state.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    public interface OnSongCheckListener {
        void onSongChecked(CheckBox checkBox, int position);
    }

    private final Context context;
    /**
     * Selection is kept in each Song's selected flag, not in the views, so it survives row
     * recycling.
     */
    private final List<Song> songs;
    private final OnSongCheckListener listener;

    public SongListAdapter(Context context, List<Song> songs, OnSongCheckListener listener, int stage) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        // Set on every bind because holders are recycled, and a reused box must point at its new
        // row's Song.
        holder.checkBox.setTag(song);
        // A recycled box keeps the state it last showed, so it is reset here from the model.
        holder.checkBox.setChecked(song.isSelected());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is on the whole row, and the box is not toggled here. A listener
                    // that does not update both the box and the Song leaves them out of step at
                    // the next bind.
                    listener.onSongChecked(checkBox, getAdapterPosition());
                }
            });
        }
    }
}
