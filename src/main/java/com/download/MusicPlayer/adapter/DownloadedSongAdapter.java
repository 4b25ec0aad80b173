/*
 * Binds only each Song's title, from whatever list setSongs last supplied. Removing a row deletes
 * its database row through PlaylistDatabase and then hands control to the listener. The adapter
 * never notifies itself, so the removed row stays on screen until the listener's reload passes in
 * a new list.
 */
package com.download.MusicPlayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.fvd.data.PlaylistDatabase;
import com.download.fvd.data.Song;
import com.galdetec.auto999liker.R;

import java.util.List;

/** The songs of a playlist; a row's remove button takes its song out and asks for a reload. */
public class DownloadedSongAdapter extends RecyclerView.Adapter<DownloadedSongAdapter.ViewHolder> {

    public interface OnSongsReloadListener {
        void reloadSongs();
    }

    private final Context context;
    /**
     * Not final so that setSongs can swap it; the list is held by reference, not copied.
     */
    private List<Song> songs;
    private final OnSongsReloadListener listener;

    public DownloadedSongAdapter(Context context, List<Song> songs, boolean selectable, OnSongsReloadListener listener, int stage) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must trigger the redraw.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_playlist_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(songs.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is the row's current index, so the song shown now is the
                    // one removed even after rows shift. removeSong deletes by the Song's id, so
                    // the Song must carry the row id that getSongs sets.
                    PlaylistDatabase.getInstance(context).removeSong(songs.get(getAdapterPosition()));
                    // At this point the database has changed but songs has not; the listener must
                    // load the new list and pass it in.
                    listener.reloadSongs();
                }
            });
        }
    }
}
