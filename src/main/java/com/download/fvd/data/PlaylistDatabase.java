/*
 * Stores playlist songs in one SQLite table keyed by playlist_id and shares it through a single
 * instance created on first use. addSong copies a Song's metadata into a row. getSongs rebuilds
 * Songs that carry their row ids, and removeSong deletes by that id, so the id is what links
 * reading to removing.
 */
package com.download.fvd.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The songs of each playlist, one row a song, a path at most once in a playlist. */
public class PlaylistDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "playlist_songs";
    /**
     * One instance per process; the synchronized getInstance keeps two threads from creating two
     * helpers.
     */
    private static PlaylistDatabase instance;

    private PlaylistDatabase(Context context) {
        super(context, "playlists.db", null, 1);
    }

    public static synchronized PlaylistDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context outlives every activity, so this long-lived helper never
            // holds a screen.
            instance = new PlaylistDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint is on the pair, so the same file can be in several playlists but
        // only once in each. AUTOINCREMENT never reuses a deleted row's id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER NOT NULL, "
                + "title TEXT, display_name TEXT, album TEXT, artist TEXT, duration INTEGER, path TEXT NOT NULL, "
                + "UNIQUE (playlist_id, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The new row's id, or -1 when the song's path is already in the playlist. */
    public long addSong(int playlistId, Song song) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("title", song.getTitle());
        values.put("display_name", song.getDisplayName());
        values.put("album", song.getAlbum());
        values.put("artist", song.getArtist());
        values.put("duration", song.getDuration());
        // path is NOT NULL, so a Song without a path is skipped by the conflict rule below, just
        // like a duplicate.
        values.put("path", song.getFilePath());
        // CONFLICT_IGNORE turns a violation into no insert rather than an exception, so callers
        // must test for -1.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The playlist's songs in the order they were added. */
    public List<Song> getSongs(int playlistId) {
        List<Song> songs = new ArrayList<Song>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, "_id ASC");
        try {
            // moveToNext starts before the first row, so an empty result skips the loop and
            // returns an empty list.
            while (cursor.moveToNext()) {
                Song song = new Song();
                // The row id becomes the Song's id, which removeSong deletes by.
                song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                song.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                song.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                songs.add(song);
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            cursor.close();
        }
        return songs;
    }

    /** Removes a song that getSongs returned from its playlist. */
    public void removeSong(Song song) {
        // Deletes by row id alone, so the playlist id is not needed. A Song never read back keeps
        // id 0, and since SQLite row ids start at 1, it matches no row.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(song.getId())});
    }
}
