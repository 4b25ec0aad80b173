/*
 * Starts the main screen against the stub TagServer, and a playlist screen, under Robolectric. It
 * prints the title, tabs and visible texts they show to standard output and asserts nothing.
 */
package com.galdetec.auto999liker;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.MusicPlayer.playlist.PlaylistSongsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TagServer;

/**
 * Starts the app under Robolectric and prints what its screens show (the README's start command;
 * the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void mainScreen() throws Exception {
        TagServer server = TestSupport.start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Marks the selected tab, so the printout shows which tab the activity opened on.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        print(activity.findViewById(R.id.recyclerview_categories));
        server.stop();
    }

    @Test
    public void playlistScreen() throws Exception {
        // Builds the playlist screen from the pName and pId extras without starting the stub
        // server, then waits for its progressBar to go GONE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistSongsActivity.class)
                .putExtra("pName", "Favourites").putExtra("pId", 1);
        PlaylistSongsActivity activity = Robolectric.buildActivity(PlaylistSongsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The screen without the bottom sheet, which is collapsed below it.
        print((View) activity.findViewById(R.id.toolbar).getParent());
    }

    /** Prints the text of every shown TextView under the view. */
    private static void print(View view) {
        // Returns at any view that is not VISIBLE, so a hidden subtree prints nothing, children
        // included. Empty TextViews are skipped, and children print depth-first in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
