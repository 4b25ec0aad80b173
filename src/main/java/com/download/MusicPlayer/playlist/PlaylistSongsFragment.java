/*
 * Shows the songs saved in one playlist and lets the user add local songs to it from a bottom
 * sheet. onCreateView reads the playlist name and id from the arguments and binds the views. It
 * starts a delayed LoadSongsTask that fills the playlist list from PlaylistDatabase and, if
 * permission is granted, loads the local songs offered in the sheet. Selection lives both in each
 * Song's selected flag and in selectedSongs, which the save button writes to the database under
 * playlistId. The search box filters only the playlist list, not the sheet.
 */
package com.download.MusicPlayer.playlist;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetec.auto999liker.R;

import com.download.LocalMusic.util.PermissionChecker;
import com.download.MusicPlayer.adapter.DownloadedSongAdapter;
import com.download.MusicPlayer.adapter.SongListAdapter;
import com.download.MusicPlayer.util.SongScanner;
import com.download.fvd.data.PlaylistDatabase;
import com.download.fvd.data.Song;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistSongsFragment extends Fragment implements SearchView.OnQueryTextListener, SongListAdapter.OnSongCheckListener, DownloadedSongAdapter.OnSongsReloadListener {
    /**
     * Set from the "pId" argument in onCreateView (default 0) and read by the save button and
     * LoadSongsTask; being static, it holds the id from whichever instance last ran onCreateView.
     */
    public static int playlistId;
    /**
     * Set true when LoadSongsTask starts its background work and false in onDetach.
     */
    public static boolean loading;
    /**
     * Bound to the bottom sheet in setupViews; static, so each new view overwrites it.
     */
    public static BottomSheetBehavior sheetBehavior;
    Context context;
    TextView emptyView;
    String playlistName;
    /**
     * Mirrors whether the select-all action last selected every song; the select-all click reads
     * it to choose its branch, and onSongChecked recomputes it.
     */
    boolean allSelected;
    private View rootView;
    private Button saveButton;
    private TextView labelView, totalSongsSizeView, addSongsView;
    private CheckBox selectAllCheckBox;
    /**
     * allSongs is the list shown in the bottom sheet and is replaced wholesale by queryLocalSongs
     * and scanSongMetadata; selectedSongs holds the songs the save button will add.
     */
    private ArrayList<Song> allSongs, selectedSongs;
    private RecyclerView audioRecyclerView;
    private SongListAdapter songAdapter;
    /**
     * Both listeners are set to this fragment in onCreateView so that adapters built inside
     * anonymous classes can receive it.
     */
    private SongListAdapter.OnSongCheckListener songCheckListener;
    private ImageView backButton;

    private DownloadedSongAdapter.OnSongsReloadListener refreshListener;
    private DownloadedSongAdapter downloadedAdapter;
    /**
     * The playlist's songs shown in downloadedListView; the search filter reads from it, and
     * LoadSongsTask refills it in place.
     */
    private List<Song> downloadedSongs = new ArrayList<>();
    private RecyclerView downloadedListView;
    private ProgressBar progressBar;

    public PlaylistSongsFragment() {
    }

    /**
     * Case-insensitive substring match on the title, keeping input order; an empty query keeps
     * every song, since contains("") is true. For example, the query "Love" matches the title
     * "Lovely Day".
     */
    private List<Song> filterSongs(List<Song> songList, String query) {
        query = query.toLowerCase();
        List<Song> filteredSongList = new ArrayList<>();
        for (Song song : songList) {
            String name = song.getTitle().toLowerCase();
            if (name.contains(query)) {
                filteredSongList.add(song);
            }
        }

        return filteredSongList;
    }

    /**
     * Only the query case replaces the empty view's text; otherwise its current text is shown as
     * is.
     */
    private void showEmptyState(boolean forQuery) {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (forQuery)
            emptyView.setText(getString(R.string.no_search_result));

    }

    /**
     * Loads local songs in two stages. A worker thread queries the media store, then reloadHandler
     * shows that list. A second worker then adds file-metadata entries to a copy of allSongs, and
     * updateHandler rebuilds the adapter on it. Both handlers are built without a Looper, so they
     * run on the thread that calls this method, which is the main thread from onCreateView.
     */
    private void loadSongs() {
        // Declared before it is assigned because its body must post to updateHandler, which has to
        // exist first.
        final Handler reloadHandler; // reload local songs

        final Handler updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (downloadedListView != null) {
                    // Built on the list that scanSongMetadata assigned, which holds the
                    // media-store songs followed by the scanned files.
                    songAdapter = new SongListAdapter(context, allSongs, songCheckListener, 2);
                    audioRecyclerView.setAdapter(songAdapter);
                    songAdapter.notifyDataSetChanged();

                    // The empty state follows the playlist list, downloadedSongs, not the sheet's
                    // allSongs.
                    if (downloadedSongs.size() != 0)
                        hideEmptyState();
                    else
                        showEmptyState(false);
                }
            }
        };

        reloadHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (downloadedListView != null) {
                    songAdapter = new SongListAdapter(context, allSongs, songCheckListener, 1);
                    audioRecyclerView.setAdapter(songAdapter);
                    songAdapter.notifyDataSetChanged();

                    // The metadata scan starts only after the first stage is on screen, so it
                    // copies the allSongs that queryLocalSongs produced.
                    Thread thread = new Thread() {
                        public void run() {
                            scanSongMetadata();
                            updateHandler.sendEmptyMessage(0);
                        }
                    };
                    thread.start();

                    if (downloadedSongs.size() != 0)
                        hideEmptyState();
                    else
                        showEmptyState(false);
                }
            }
        };
        Thread thread = new Thread() {
            public void run() {
                downloadedSongs = new ArrayList<>();
                downloadedSongs.clear();
                // queryLocalSongs assigns a new allSongs before the message is sent, so the
                // handler sees the finished list.
                queryLocalSongs();
                reloadHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Must run after rootView is inflated and before loadSongs, because the handlers, listeners
     * and empty-state helpers use the views bound here; it also starts selectedSongs as an empty
     * list.
     */
    private void setupViews() {

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(playlistName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        downloadedListView =  rootView.findViewById(R.id.downloadedListView);
        downloadedListView.setHasFixedSize(true);
        downloadedListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        downloadedListView.setNestedScrollingEnabled(false);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyView =  rootView.findViewById(R.id.no_downlloaded_video);

        addSongsView = rootView.findViewById(R.id.btn_add_songs);
        View bottomSheet = rootView.findViewById(R.id.design_bottom_sheet);
        saveButton =  rootView.findViewById(R.id.btn_save);
        labelView = rootView.findViewById(R.id.tv_lable);
        // The label is the add_to_list text, a space, then the playlist name.
        labelView.setText(getString(R.string.add_to_list) + " " + playlistName);
        selectAllCheckBox =  rootView.findViewById(R.id.cb_all);
        backButton =  rootView.findViewById(R.id.im_back);
        totalSongsSizeView =  rootView.findViewById(R.id.tv_total_songs_size);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        audioRecyclerView = rootView.findViewById(R.id.audio_recyclerview);
        audioRecyclerView.setHasFixedSize(true);
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        audioRecyclerView.setNestedScrollingEnabled(false);
        selectedSongs = new ArrayList<>();


        // Shows a toast when nothing is selected; otherwise adds each selected song to the
        // playlist and collapses the sheet.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count numbers the songs as they are processed; both toasts are guarded by count
                // < 2, so they can appear only while handling the first song.
                int count = 0;
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    for (Song playSong : selectedSongs) {
                        count++;
                        // A negative id from addSong is read as the song already being in the
                        // playlist; for the first song this shows the "already" toast and skips to
                        // the next song.
                        long id = PlaylistDatabase.getInstance(context.getApplicationContext()).addSong(playlistId, playSong);
                        if (id < 0) {
                            if (count < 2) {
                                Toast.makeText(context, getString(R.string.playlist_allready), Toast.LENGTH_SHORT).show();
                                continue;
                            }
                        }
                        PlaylistDatabase.getInstance(context.getApplicationContext()).addSong(playlistId, playSong);
                        if (count < 2) {
                            // Shows the total selected, not the number written; with 3 songs
                            // selected the text is "3 " followed by the success string.
                            Toast.makeText(context, selectedSongs.size() + " " + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    Toast.makeText(context, getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Branches on allSelected, not on the checkbox's own state, and rebuilds selectedSongs
        // from scratch: deselecting leaves it empty, selecting puts every song of allSongs into
        // it. With 12 songs the label ends as "12 " plus the item_selected text; with an empty
        // allSongs the label is left unchanged.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSongs = new ArrayList<>();
                if (allSelected) {
                    for (Song playSong : allSongs) {
                        playSong.setSelected(false);
                        selectedSongs.remove(playSong);
                        totalSongsSizeView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
                    }
                    allSelected = false;
                } else {
                    for (Song playSong : allSongs) {
                        playSong.setSelected(true);
                        selectedSongs.add(playSong);
                        totalSongsSizeView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
                    }
                    allSelected = true;
                }
                // Rebinds the sheet's rows after the selected flags changed.
                songAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Waits 500 ms on a plain thread, then starts LoadSongsTask on the UI thread, since an
     * AsyncTask is executed from the main thread. getActivity is checked once, before the sleep.
     */
    private void loadDownloadedSongsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PlaylistSongsFragment.LoadSongsTask().execute();
                        }
                    });
                }
            }
        }).start();
    }

    // query downloaded songs
    private void queryLocalSongs() {
        // Runs on the worker thread from loadSongs; with a null context it does nothing and
        // allSongs keeps its previous value.
        if (context != null) {
            Runtime.getRuntime().gc();
            allSongs = new ArrayList<>();
            // Keeps music files whose path lies under the external storage root, a slash, the
            // app_name string and another slash, sorted by artist, then album, then title,
            // ignoring case.
            Cursor query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"title", "album", "album_id", "artist", "duration", "_data"},
                    "is_music =1 AND _data like '" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/%'",
                    null, "LOWER(artist) ASC, LOWER(album) ASC, LOWER(title) ASC");
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        int titleIndex = query.getColumnIndex("title");
                        int albumIndex = query.getColumnIndex("album");
                        int artistIndex = query.getColumnIndex("artist");
                        int durationIndex = query.getColumnIndex("duration");
                        int albumIdIndex = query.getColumnIndex("album_id");
                        int pathIndex = query.getColumnIndex("_data");

                        do {
                            Song song = new Song();
                            song.setTitle(query.getString(titleIndex));
                            song.setDisplayName(query.getString(titleIndex));
                            song.setAlbum(query.getString(albumIndex));
                            song.setArtist(query.getString(artistIndex));
                            song.setDuration(query.getLong(durationIndex));
                            song.setAlbumArtUri(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                                    query.getLong(albumIdIndex)));

                            song.setPath(query.getString(pathIndex));
                            allSongs.add(song);

                        } while (query.moveToNext());
                    }
                    query.close();
                } catch (Throwable th) {
                    query.close();
                }
            }
        }
    }

    private void scanSongMetadata() {
        // Only paths containing the Android/data/com.download.fvd.activity segment are read. Each
        // match is appended after the media-store results to a copy, which then replaces allSongs,
        // so the list that the adapter shows is not changed off the UI thread.
        ArrayList<Song> songs = new ArrayList<>(allSongs);
        // Each map carries the keys songTitle and songPath.
        ArrayList<HashMap<String, String>> songsList = new SongScanner().getSongList("SongsFragment", getActivity());
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        for (int i = 0; i < songsList.size(); i++) {

            String songTitle = songsList.get(i).get("songTitle");
            String songPath = songsList.get(i).get("songPath");
            try {
                if (songPath.contains("Android/data/com.download.fvd.activity")) {
                    metaRetriver.setDataSource(songPath);
                    String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    // Missing tags fall back to "Unknown" for the album, "<unknown>" for the
                    // artist and "0" for the duration.
                    if (album == null)
                        album = "Unknown";

                    if (artist == null)
                        artist = "<unknown>";

                    if (duration == null)
                        duration = "0";

                    Song song = new Song();
                    song.setTitle(songTitle);
                    song.setDisplayName(songTitle);
                    song.setAlbum(album);
                    song.setArtist(artist);
                    // The duration tag is in milliseconds; a non-numeric value throws
                    // NumberFormatException, which the RuntimeException catch turns into skipping
                    // that file, as it does for a path the retriever cannot open.
                    song.setDuration(Integer.parseInt(duration));
                    song.setPath(songPath);


                    songs.add(song);
                }
            } catch (RuntimeException e) {
            }
        }
        // The catch covers the checked IOException that release can declare.
        try {
            metaRetriver.release();
        } catch (IOException e) {
        }
        allSongs = songs;
    }

    /**
     * Expands a collapsed sheet and collapses it from any other state, then installs a callback
     * that replaces any earlier one.
     */
    private void toggleBottomSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Runs on every state change, including dragging and settling, so one open or
                // close can fire it more than once. Each time it reloads the playlist list after
                // the delay and resets the selection: with allSelected forced true, performClick
                // runs the select-all deselect branch, emptying selectedSongs and clearing every
                // selected flag.
                loadDownloadedSongsAsync();
                selectAllCheckBox.setChecked(true);
                allSelected = true;
                selectAllCheckBox.performClick();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Called through OnSongsReloadListener by DownloadedSongAdapter to re-read the playlist after
     * a change.
     */
    @Override
    public void reloadSongs() {
        loadDownloadedSongsAsync();
    }

    /**
     * Takes the Song from the checkbox tag and sets its flag from the box, then flips the box and
     * updates selectedSongs from the state before the flip. Trace: a box that arrives checked
     * marks the song selected, is then unchecked, the song leaves selectedSongs, and the entry at
     * position is marked unselected.
     */
    @Override
    public void onSongChecked(CheckBox checkBox, int position) {
        Song playSong = (Song) checkBox.getTag();
        playSong.setSelected(checkBox.isChecked());
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            selectedSongs.remove(playSong);
        } else {
            checkBox.setChecked(true);
            selectedSongs.add(playSong);
        }
        allSongs.get(position).setSelected(checkBox.isChecked());
        totalSongsSizeView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
        // Select-all is recomputed by comparing counts; with 5 songs in the sheet and 5 selected,
        // it becomes checked.
        if (allSongs.size() == selectedSongs.size()) {
            selectAllCheckBox.setChecked(true);
            allSelected = true;
        } else {
            selectAllCheckBox.setChecked(false);
            allSelected = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar menu with the search action is created for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);

        // The fragment itself handles the text changes from the search action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playlistsongs, container, false);
        songCheckListener = this;
        refreshListener = this;
        context = getContext();
        Bundle bundle = getArguments();
        // Requires arguments holding "pName"; without a bundle, getArguments returns null and this
        // line throws.
        playlistName = bundle.getString("pName");
        playlistId = bundle.getInt("pId", 0);

        setupViews();
        // The playlist list loads regardless of permission; only the sheet's local songs need it,
        // and without it the spinner is hidden and the empty view shown.
        loadDownloadedSongsAsync();
        PermissionChecker permissionChecker = new PermissionChecker(context);
        if (permissionChecker.hasPermission())
            loadSongs();
        else {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        addSongsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet opens only once allSongs has been loaded and is non-empty; before the
                // first query finishes, allSongs is null and a tap does nothing.
                if (allSongs != null) {
                    if (allSongs.size() != 0) {
                        toggleBottomSheet();
                    } else {
                        Toast.makeText(context, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        loading = false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Home collapses an expanded sheet; the super result is still returned, so the event is
        // not consumed here.
        if (item.getItemId() == android.R.id.home) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onQueryTextChange(String text) {
        // Returns early when the playlist is empty, which also keeps downloadedAdapter from being
        // used before LoadSongsTask has created it.
        if (downloadedSongs == null || downloadedSongs.size() == 0)
            return true;
        List<Song> filteredList = filterSongs(downloadedSongs, text);
        downloadedAdapter.setSongs(filteredList);
        downloadedAdapter.notifyDataSetChanged();

        if (filteredList.size() != 0)
            hideEmptyState();
        else
            showEmptyState(true);

        return true;
    }

    /**
     * Returning false leaves submit handling to the SearchView's default.
     */
    public boolean onQueryTextSubmit(String str) {
        return false;
    }

    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute, which runs only after
         * doInBackground has returned.
         */
        private final List<Song> existingSongs = new ArrayList<>();

        private LoadSongsTask() {
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is shared with the adapter and the search filter, and is cleared and
            // refilled in place, on the UI thread while the list shows it.
            downloadedSongs.clear();
            downloadedSongs.addAll(existingSongs);

            //Update adapter with helper listener and notify data changed.
            downloadedAdapter = new DownloadedSongAdapter(context, downloadedSongs, false, refreshListener, 2);
            downloadedListView.setAdapter(downloadedAdapter);
            downloadedAdapter.notifyDataSetChanged();

            if (downloadedSongs.size() != 0)
                hideEmptyState();
            else
                showEmptyState(false);
            cancel(true);
        }

        /**
         * Loads the playlist's songs from {@link PlaylistDatabase},
         * keeping only those whose file still exists.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            loading = true;

            List<Song> listPlaylistSongs = PlaylistDatabase.getInstance(context).getSongs(playlistId);
            for (int index = 0; index < listPlaylistSongs.size(); ++index) {
                Song currentSong = listPlaylistSongs.get(index);
                File currentSongAsFile = new File(currentSong.getFilePath());

                // skip songs whose file no longer exists
                if (currentSongAsFile.exists())
                    existingSongs.add(currentSong);

            }
            return null;
        }
    }
}
