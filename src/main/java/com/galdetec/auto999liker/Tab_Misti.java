/*
 * Shows a searchable list of names held by the hosting MainActivity and lets the user post a
 * free-text request to a server. onCreateView sets the context, the interstitial and the adapter.
 * onCreateOptionsMenu then wires the search box: each keystroke filters the activity's parallel
 * name, id and tag lists and hands the three results to the adapter. The options menu opens
 * another app, opens a store search, or shows a request dialog whose send button starts AsyncSend,
 * which checks connectivity, posts the text and reports the result with toasts.
 */
package com.galdetec.auto999liker;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_Misti extends Fragment {

    View v;
    RecyclerView recyclerView;

    RecyclerViewAdapterMisti recyclerViewAdapterMisti;

    Context context;

    ProgressDialog progressDialog;

    EditText eText;

    InterstitialAd interstitialAd;

    /**
     * Results of the latest query. Index i in each of the three lists belongs to the same entry,
     * because all three come from the same match test over the same names in the same order.
     */
    List<String> filteredList;
    List<String> filteredListIds;
    List<String> filteredListTags;

    List<String> ids = new ArrayList<String>();

    /**
     * Set on the UI thread by the send button just before AsyncSend starts, then read from the
     * task's background thread.
     */
    String textToSend;

    android.support.v7.app.AlertDialog builded_sendfeed;

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_sub_cat, menu);

        // The search item's action view is the support SearchView. Linking it to the activity's
        // searchable info hands a submitted query to the platform search flow, since
        // onQueryTextSubmit returns false.
        searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.search));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke reruns all three filters over the activity's current arrays.
                    // An empty query is contained in every name, so it restores the full list.
                    // Example: names ["Cats", "Dogs"] with query "CA" give ["Cats"], plus the id
                    // and the tag at index 0.
                    filteredList = filter(((MainActivity) context).getArraySubCatNames(), newText);
                    filteredListIds = filterIds(((MainActivity) context).getArraySubCatNames(), ((MainActivity) context).getArraySubCatIds(), newText);
                    filteredListTags = filterTags(((MainActivity) context).getArraySubCatNames(), ((MainActivity) context).getArraySubCatTags(), newText);
                    recyclerViewAdapterMisti.animateTo(filteredList, filteredListIds, filteredListTags);
                    // Jumps back to the top so the first match is visible after the list changes.
                    recyclerView.scrollToPosition(0);
                } catch (Exception ex) {
                    // Any exception is printed, and the query is still reported as handled.
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initUI() {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_misti);
    }

    //METHOD TO VERIFY IF APP IS CONNECTED TO INTERNET.
    private boolean isOnline() {
        boolean is_connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when no network is active. The resulting
            // NullPointerException lands in the empty catch, so the method then returns false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            is_connected = netInfo.isConnectedOrConnecting();
        } catch (Exception ex) {
        }
        return is_connected;
    }

    /**
     * Case-insensitive substring match that keeps the original spelling and order of the names.
     * filterIds and filterTags must use the same test so that positions line up.
     */
    public List<String> filter(ArrayList<String> names, String query) {
        query = query.toLowerCase();

        List<String> filteredList = new ArrayList<String>();
        for (String name : names) {
            final String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredList.add(name);
            }
        }
        return filteredList;
    }

    /**
     * Collects the id of each name that filter would keep, found by that name's position in names.
     * ids must therefore be at least as long as names.
     */
    public List<String> filterIds(ArrayList<String> names, ArrayList<String> ids, String query) {
        query = query.toLowerCase();

        List<String> filteredListIds = new ArrayList<String>();
        for (String name : names) {
            final String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredListIds.add(ids.get(names.indexOf(name)));
            }
        }
        return filteredListIds;
    }

    /**
     * Follows the same matching as filterIds, with tags in place of ids.
     */
    public List<String> filterTags(ArrayList<String> names, ArrayList<String> tags, String query) {
        query = query.toLowerCase();

        List<String> filteredListTags = new ArrayList<String>();
        for (String name : names) {
            final String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredListTags.add(tags.get(names.indexOf(name)));
            }
        }
        return filteredListTags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set here and is later used by the menu, the MainActivity casts and AsyncSend,
        // so all of them depend on this method having run.
        context = getActivity();
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_misti, container, false);

        // The ad SDK is initialized with the app id before the interstitial is created. The
        // interstitial is then handed to the adapter.
        MobileAds.initialize(context, Const.Admob_app);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Const.Admob_full);

        initUI();

        // Created once and reused: AsyncSend shows it before each post and dismisses it
        // afterwards.
        progressDialog = new ProgressDialog(context);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerViewAdapterMisti = new RecyclerViewAdapterMisti(context, v, interstitialAd);
        recyclerView.setAdapter(recyclerViewAdapterMisti);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_insta:
                try {
                    // If no launch intent exists or starting it throws, the catch shows the
                    // not-installed toast instead.
                    Intent i = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.not_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open_info:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Without an app for this URI, startActivity throws and the catch shows a
                    // toast.
                    intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.nomarket, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.request: {
                builded_sendfeed = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogAnimationAdd)
                        .setTitle(R.string.request)
                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Apostrophes are replaced with a fixed word before sending. Text
                                // of two characters or fewer is refused with a toast.
                                textToSend = eText.getText().toString().replace("'", "BLACK");
                                if (textToSend.length() > 2) {
                                    dialog.dismiss();
                                    // A new task is created on each send, because an AsyncTask
                                    // instance can run only once.
                                    new AsyncSend().execute();
                                } else {
                                    Toast.makeText(context, R.string.errTextInsert, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setView(((MainActivity) context).getLayoutInflater().inflate(R.layout.alertdialog_send_req, null))
                        .show();
                // eText is taken from the built dialog. The send handler reads it later, so this
                // lookup must stay right after show().
                eText = (EditText) builded_sendfeed.findViewById(R.id.editText);
                break;
            }
        }
        // True is returned for every item, whether handled or not.
        return true;
    }

    /**
     * Posts the request text form-encoded: request is URL-encoded as UTF-8, and lang is the
     * default locale's language code, for example "en". onPostExecute dismisses the progress
     * dialog and shows the sent message only when the server took the request.
     */
    public class AsyncSend extends AsyncTask<String, Void, Integer> {
        String URL_SEND;
        boolean sent = false;
        boolean online;

        @Override
        protected Integer doInBackground(String... params) {
            URL_SEND = "http://www.feedback-host.example/admin/staff-only-here/collection/iqt/send_request.php";
            // preparing and post the form
            online = isOnline();
            if (online) {
                try {
                    // If the request throws, sent keeps its false default, and onPostExecute
                    // reports that as a connection failure.
                    sent = new HttpRequest(URL_SEND)
                            .preparePost()
                            .withData("request=" + URLEncoder.encode(textToSend, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage().toString())
                            .send();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Toasts must be shown from the UI thread
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return (isCancelled()) ? 1 : 0; // if true 1 else 0
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute, whatever the outcome.
            progressDialog.dismiss();
            // Offline was already told from doInBackground; a failed post is told here.
            if (sent)
                Toast.makeText(context, R.string.sentsegn, Toast.LENGTH_LONG).show();
            else if (online)
                Toast.makeText(context, R.string.connection_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

}
