/*
 * Drives PlaylistSongsActivity under Robolectric. Before each test, a fresh MediaStoreProvider is
 * registered under MediaStore.AUTHORITY and a new playlist id is taken. Each test then seeds files
 * under external storage, media store rows and playlist rows. Loads finish asynchronously, so the
 * helpers use waitFor to wait for adapters, counts or sheet states before asserting. The bottom
 * sheet's state is read from PlaylistSongsFragment's static sheetBehavior.
 */
package com.download.MusicPlayer.playlist;

import static com.galdetec.auto999liker.TestSupport.row;
import static com.galdetec.auto999liker.TestSupport.text;
import static com.galdetec.auto999liker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.download.fvd.data.PlaylistDatabase;
import com.download.fvd.data.Song;
import com.galdetec.auto999liker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The playlist screen in its host: its songs, search, adding and removing songs; the media store
 * stood in by a content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsFragmentTest {

    /** The media store's audio table, queried with the screen's own selection and order. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that rows inserted through the resolver and the screen's queries reach the
         * same database. onCreate replaces it at each provider setup, so every test starts with an
         * empty table.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that disappears when it is closed.
            db = SQLiteDatabase.create(null);
            // The columns that mediaStoreSong fills in.
            db.execSQL("CREATE TABLE audio (title TEXT, album TEXT, album_id INTEGER, artist TEXT, duration INTEGER, _data TEXT, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so every query goes to the one audio table.
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri rather than a uri for the new row.
            db.insert("audio", null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Incremented in every setUp, so each test gets its own id from 100 up. Rows added under an
     * earlier test's id are never in this test's playlist.
     */
    static int nextPlaylistId = 100;
    Application app;
    int playlistId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resolver calls for MediaStore uris, including the screen's queries and mediaStoreSong's
        // inserts, now reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        playlistId = nextPlaylistId++;
    }

    /**
     * Creates the parent folders and an empty file; if the file already exists, createNewFile
     * leaves it as it is.
     */
    File file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Every row is marked as music, with a fixed artist, album, album_id and a 1000 ms duration.
     */
    void mediaStoreSong(String title, File file) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("album_id", 1);
        values.put("duration", 1000);
        values.put("_data", file.getPath());
        values.put("is_music", 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Local music: one media store song in the app's folder, one outside it, one scanned file. */
    void localMusic() throws Exception {
        // Granted first so the screen's storage permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Lies in the folder named after app_name; the sheet lists it as Morning.
        mediaStoreSong("Morning", file(app.getString(R.string.app_name) + "/morning.mp3"));
        // Is in the media store but outside that folder; the sheet count of 2 in the tests shows
        // it is left out.
        mediaStoreSong("Elsewhere", file("Music/elsewhere.mp3"));
        // On disk only, with no media store row; it is listed as Evening, the file name without
        // its extension.
        file("Android/data/com.download.fvd.activity/files/Evening.mp3");
    }

    /**
     * Sets only the title and path, then returns addSong's row id, or -1 for a path already in
     * this playlist.
     */
    long playlistSong(String title, File file) {
        Song song = new Song();
        song.setTitle(title);
        song.setPath(file.getPath());
        return PlaylistDatabase.getInstance(app).addSong(playlistId, song);
    }

    ActivityController<PlaylistSongsActivity> screen() {
        // These extras are the ones PlaylistSongsActivity copies into the fragment's arguments;
        // "Road trip" becomes the toolbar title.
        Intent intent = new Intent(app, PlaylistSongsActivity.class).putExtra("pName", "Road trip").putExtra("pId", playlistId);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // when this returns.
        return Robolectric.buildActivity(PlaylistSongsActivity.class, intent).setup();
    }

    PlaylistSongsActivity open() throws Exception {
        final PlaylistSongsActivity activity = screen().get();
        // The list's adapter appears only after the playlist load, so the tests wait for it before
        // reading rows.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.downloadedListView)).getAdapter() != null);
        return activity;
    }

    static RecyclerView playlist(PlaylistSongsActivity activity) {
        return activity.findViewById(R.id.downloadedListView);
    }

    /** Opens the bottom sheet and waits until it has settled and reset its selection. */
    static RecyclerView openSheet(PlaylistSongsActivity activity, int songs) throws Exception {
        activity.findViewById(R.id.btn_add_songs).performClick();
        final RecyclerView list = activity.findViewById(R.id.audio_recyclerview);
        // The sheet counts as open only when it is expanded, its list has an adapter, and the list
        // holds the expected number of songs.
        waitFor(() -> PlaylistSongsFragment.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                && list.getAdapter() != null && list.getAdapter().getItemCount() == songs);
        return list;
    }

    static void save(PlaylistSongsActivity activity) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        // A save is complete once the sheet has collapsed again.
        waitFor(() -> PlaylistSongsFragment.sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    static String songsSelected(PlaylistSongsActivity activity) {
        // Reads the counter text, for example "1 " followed by item_selected.
        return ((TextView) activity.findViewById(R.id.tv_total_songs_size)).getText().toString();
    }

    List<Song> saved() {
        return PlaylistDatabase.getInstance(app).getSongs(playlistId);
    }

    @Test
    public void listsThePlaylistSongsWhoseFilesExist() throws Exception {
        // Both rows are saved, but gone's file is deleted afterwards, so only Kept should be
        // listed.
        playlistSong("Kept", file("Music/kept.mp3"));
        File gone = file("Music/gone.mp3");
        playlistSong("Gone", gone);
        gone.delete();

        PlaylistSongsActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Road trip", toolbar.getTitle());
        waitFor(() -> playlist(activity).getAdapter().getItemCount() == 1);
        assertEquals("Kept", text(playlist(activity), 0, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.no_downlloaded_video).getVisibility());

        // The toolbar's navigation arrow is an ImageButton child. Clicking it pops the fragment,
        // which empties the back stack and finishes the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitFor(activity::isFinishing);
    }

    @Test
    public void emptyPlaylistShowsTheEmptyView() throws Exception {
        PlaylistSongsActivity activity = open();
        // With no saved songs, the empty view is visible as soon as the adapter is set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_downlloaded_video).getVisibility());
    }

    @Test
    public void leavingRightAfterOpeningDoesNotCrashTheLoader() throws Exception {
        // An array so the lambda can record the crash; the default handler catches exceptions
        // thrown on background threads.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<PlaylistSongsActivity> screen = screen();
            // Lets the load start before the screen is torn down.
            Thread.sleep(100);
            screen.pause().stop().destroy();
            // Gives a load that is still running time to finish after destroy, so any crash it
            // causes is caught before the assertion.
            Thread.sleep(700);
            assertNull(crash[0]);
        } finally {
            // Restored in finally so later tests keep the original handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void searchFiltersThePlaylistByTitle() throws Exception {
        playlistSong("Blue sky", file("Music/blue.mp3"));
        playlistSong("Red sun", file("Music/red.mp3"));
        PlaylistSongsActivity activity = open();
        waitFor(() -> playlist(activity).getAdapter().getItemCount() == 2);
        PlaylistSongsFragment fragment = (PlaylistSongsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // "SUN" matches "Red sun" because the filter ignores case.
        fragment.onQueryTextChange("SUN");
        assertEquals(1, playlist(activity).getAdapter().getItemCount());
        assertEquals("Red sun", text(playlist(activity), 0, R.id.title));

        // No title contains "rain", so the list is empty and the empty view shows the
        // no_search_result text.
        fragment.onQueryTextChange("rain");
        assertEquals(0, playlist(activity).getAdapter().getItemCount());
        TextView empty = activity.findViewById(R.id.no_downlloaded_video);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_search_result), empty.getText().toString());
    }

    @Test
    public void addsTheSelectedLocalSongs() throws Exception {
        localMusic();
        PlaylistSongsActivity activity = open();
        // The sheet holds two songs, Morning then Evening; Elsewhere is not among them.
        RecyclerView local = openSheet(activity, 2);
        assertEquals("Morning", text(local, 0, R.id.title));
        assertEquals("Evening", text(local, 1, R.id.title));

        // Tapping row 1 selects Evening, and the counter shows 1.
        row(local, 1).performClick();
        assertEquals("1 " + activity.getString(R.string.item_selected), songsSelected(activity));
        save(activity);
        // The toast reports how many songs were added, here "1 " followed by success.
        assertEquals("1 " + activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals("Evening", saved().get(0).getTitle());
        waitFor(() -> playlist(activity).getAdapter().getItemCount() == 1);
        assertEquals("Evening", text(playlist(activity), 0, R.id.title));
    }

    @Test
    public void saveRulesRepeatNothingSelectedAndSelectAll() throws Exception {
        localMusic();
        PlaylistSongsActivity activity = open();
        RecyclerView local = openSheet(activity, 2);
        // Saving with nothing selected only shows a toast; save() is not used because the sheet
        // does not collapse.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.no_song_selected), ShadowToast.getTextOfLatestToast());

        // Morning is saved once, then selected again after the sheet reopens with its selection
        // cleared.
        row(local, 0).performClick();
        save(activity);
        openSheet(activity, 2);
        row(local, 0).performClick();
        save(activity);
        // The second save finds Morning already in the playlist, reports playlist_allready, and
        // leaves a single row.
        assertEquals(activity.getString(R.string.playlist_allready), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());

        openSheet(activity, 2);
        // cb_all selects both songs. Only Evening is new, so the playlist grows to two rows, with
        // Evening second in _id order.
        activity.findViewById(R.id.cb_all).performClick();
        assertEquals("2 " + activity.getString(R.string.item_selected), songsSelected(activity));
        save(activity);
        assertEquals(2, saved().size());
        assertEquals("Evening", saved().get(1).getTitle());
    }

    @Test
    public void noPermissionLeavesTheSheetEmptyAndNoMusicSaysSo() throws Exception {
        // The file exists but the permission is not granted, so the sheet gets no adapter and
        // stays collapsed.
        file(app.getString(R.string.app_name) + "/morning.mp3");
        PlaylistSongsActivity activity = open();
        activity.findViewById(R.id.btn_add_songs).performClick();
        assertNull(((RecyclerView) activity.findViewById(R.id.audio_recyclerview)).getAdapter());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, PlaylistSongsFragment.sheetBehavior.getState());

        // The grant takes effect on a newly opened screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PlaylistSongsActivity granted = open();
        RecyclerView local = granted.findViewById(R.id.audio_recyclerview);
        waitFor(() -> local.getAdapter() != null);
        // Clears earlier toasts so the wait below sees only the toast from this screen.
        ShadowToast.reset();
        // Clicks again until a toast appears, because a click made before the local songs have
        // loaded produces no toast.
        waitFor(() -> {
            granted.findViewById(R.id.btn_add_songs).performClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        // Morning's file is on disk but has no media store row, and the sheet reports
        // no_music_found.
        assertEquals(granted.getString(R.string.no_music_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingASongReloadsThePlaylist() throws Exception {
        playlistSong("First", file("Music/first.mp3"));
        playlistSong("Second", file("Music/second.mp3"));
        PlaylistSongsActivity activity = open();
        waitFor(() -> playlist(activity).getAdapter().getItemCount() == 2);
        // Removes First through its row's remove button; the database keeps one row and the list
        // reloads to show Second.
        row(playlist(activity), 0).findViewById(R.id.remove).performClick();
        assertEquals(1, saved().size());
        waitFor(() -> playlist(activity).getAdapter().getItemCount() == 1);
        assertEquals("Second", text(playlist(activity), 0, R.id.title));
    }
}
