/*
 * Walks external storage depth first and collects one map per .mp3 file, with the keys songTitle
 * and songPath. It then logs the count under the given tag. Files come out in the order listFiles
 * returns them at each level.
 */
package com.download.MusicPlayer.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** Finds the .mp3 files under external storage. */
public class SongScanner {

    public ArrayList<HashMap<String, String>> getSongList(String tag, Activity activity) {
        ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
        scan(Environment.getExternalStorageDirectory(), songs);
        Log.d(tag, songs.size() + " songs found");
        return songs;
    }

    private void scan(File dir, ArrayList<HashMap<String, String>> songs) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder it cannot read; returning here lets the walk
        // continue with the other folders.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, songs);
            } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                HashMap<String, String> song = new HashMap<String, String>();
                // Drops the last four characters, which are the extension: Evening.mp3 gives the
                // title Evening.
                song.put("songTitle", file.getName().substring(0, file.getName().length() - 4));
                song.put("songPath", file.getPath());
                songs.add(song);
            }
        }
    }
}
