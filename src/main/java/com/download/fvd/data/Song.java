/*
 * Holds one song's metadata, filled either from a playlist row or from local music. id is the
 * playlist row's _id when the Song comes from PlaylistDatabase. selected carries the check state
 * shown in the song list, so that state lives in the model rather than in recycled views.
 */
package com.download.fvd.data;

import android.net.Uri;

/** A song of the device or of a playlist. */
public class Song {

    /**
     * Stays 0 until setId is called; PlaylistDatabase.removeSong deletes by this value.
     */
    private long id;
    private String title;
    private String displayName;
    private String album;
    private String artist;
    private long duration;
    private Uri albumArtUri;
    private String path;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumArtUri(Uri albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    /**
     * Returns the field that setPath writes, despite the different name; addSong stores it in the
     * NOT NULL path column.
     */
    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The check state that SongListAdapter binds to each row's box.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
