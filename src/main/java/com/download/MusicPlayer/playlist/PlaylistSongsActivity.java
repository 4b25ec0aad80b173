/*
 * Hosts a single fragment in the content view, built from the intent's pName and pId. pId falls
 * back to 0 when the extra is missing. The fragment is pushed onto the back stack so that popping
 * it closes the activity.
 */
package com.download.MusicPlayer.playlist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/** Shows PlaylistSongsFragment for the playlist named by the extras pName and pId. */
public class PlaylistSongsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's back arrow pops it; the screen closes when nothing is left.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the only fragment was popped; finishing here avoids leaving
                // an empty screen.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // On recreation the fragment manager restores the fragment and its back stack entry, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PlaylistSongsFragment fragment = new PlaylistSongsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("pName", getIntent().getStringExtra("pName"));
            arguments.putInt("pId", getIntent().getIntExtra("pId", 0));
            fragment.setArguments(arguments);
            // addToBackStack makes back pop this fragment instead of finishing the activity
            // directly; the listener above then turns that pop into finish.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        }
    }
}
