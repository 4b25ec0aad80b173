/*
 * Loads the category list and the subcategory list from two server endpoints when its view is
 * created, shows the categories in a list, and hands every list to the hosting MainActivity. The
 * search view matches categories by their own names and by the names of their subcategories,
 * mapping each matching subcategory back to its parent through the category ids. If the category
 * request fails, a retry button starts a fresh load. The options menu opens another app, opens the
 * store search, or shows a request dialog whose text AsyncSend posts in the background. The
 * fragment must be hosted by MainActivity, because it casts its context to that class.
 */
package com.galdetec.auto999liker;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_Categories extends Fragment {

    RecyclerView recyclerView;
    RecyclerViewAdapterCategories recyclerViewAdapterCategories;
    View v;
    ProgressBar progressBar;
    /**
     * The hosting activity, set in onCreateView; later uses cast it to MainActivity.
     */
    Context context;
    ProgressDialog progressDialog;
    android.support.v7.app.AlertDialog builded_sendfeed;
    EditText eText;
    String textToSend;
    /**
     * Category names and ids, parallel by index. They are fields of the fragment, so they survive
     * between load attempts and are cleared before each one.
     */
    List<String> categories = new ArrayList<String>();
    List<String> ids = new ArrayList<String>();
    /**
     * Retry button, shown only after the category request fails.
     */
    Button buttonRitenta;
    /**
     * Last search result: parent category names and their ids, in matching order.
     */
    List<String> filteredList;
    List<String> filteredListIds;
    SearchView searchView;

    ////// CONTROL CONNECTION /////////
    private boolean isOnline() {
        // Any exception, including the one thrown when no active network info is returned, yields
        // false.
        boolean is_connected = false;
        try {

            is_connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnectedOrConnecting();

        } catch (Exception e) {

        }

        return is_connected;

    }
    //////// METHODS FOR SEARCH FUNCTION ///////////
    public List<String> filter(ArrayList<String> categories, ArrayList<String> ids, ArrayList<String> sub, ArrayList<String> subref, String query) {
        // Collects, each only once and in order of discovery, the categories whose own name
        // contains the query and the categories that own a subcategory whose name contains it. sub
        // and subref are parallel: subref[k] is the category id of sub[k], turned into a name
        // through its index in ids. For example, categories [Food, Travel], ids [1, 2], sub
        // [Pizza], subref [1] and query "piz": Food fails its own test, Pizza matches,
        // ids.indexOf("1") is 0, so the result is [Food].
        query = query.toLowerCase();

        final List<String> filteredModelList = new ArrayList<String>();

        for (String name : categories) {

            String text = name.toLowerCase();
            if (text.contains(query) && !filteredModelList.contains(name)) {
                filteredModelList.add(name);
            }

            // The whole subcategory list is scanned again for every category; the contains check
            // stops repeated hits from adding a category twice.
            for (int k = 0; k < sub.size(); k++) {

                String subtext = sub.get(k).toLowerCase();
                if (subtext.contains(query)) {

                    // A subref missing from ids gives index -1, so get throws; the search listener
                    // catches that.
                    if (!filteredModelList.contains(categories.get(ids.indexOf(subref.get(k))))) {
                        filteredModelList.add(categories.get(ids.indexOf(subref.get(k))));
                    }
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Same traversal as filter but records ids, so with unique names and ids its output lines up
     * with filter's; the example above gives [1]. ids.get(ids.indexOf(x)) yields x itself when x
     * is in ids and throws otherwise.
     */
    public List<String> filterIds(ArrayList<String> categories, ArrayList<String> ids, ArrayList<String> sub, ArrayList<String> subref, String query) {
        query = query.toLowerCase();

        final List<String> filteredModelList = new ArrayList<String>();

        for (String name : categories) {

            String text = name.toLowerCase();
            // categories.indexOf finds the first equal name, so duplicate names report the first
            // one's id.
            if (text.contains(query) && !filteredModelList.contains(ids.get(categories.indexOf(name)))) {
                filteredModelList.add(ids.get(categories.indexOf(name)));
            }

            for (int k = 0; k < sub.size(); k++) {

                String subtext = sub.get(k).toLowerCase();
                if (subtext.contains(query)) {

                    if (!filteredModelList.contains(ids.get(ids.indexOf(subref.get(k))))) {

                        filteredModelList.add(ids.get(ids.indexOf(subref.get(k))));

                    }
                }
            }
        }
        return filteredModelList;
    }


    ////////////// CREATE SEARCHVIEW, RECHERCHE

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the sub-category screen's menu, so the same search, open and request items
        // appear here.
        inflater.inflate(R.menu.activity_sub_cat, menu);

        searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(((SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false lets the SearchView apply its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {

                try {
                    // Both calls get the same four lists from MainActivity and the same query, so
                    // names and ids come out in the same order. Filtering restarts from the full
                    // lists on every keystroke.
                    filteredList = filter(MainActivity.getCat(), ((MainActivity) context).getArrayIds(),
                            ((MainActivity) context).getArraySubCatNames(), MainActivity.getArraySubCatCategories(),
                            queryText);

                    filteredListIds = filterIds(MainActivity.getCat(), ((MainActivity) context).getArrayIds(),
                            ((MainActivity) context).getArraySubCatNames(), MainActivity.getArraySubCatCategories(),
                            queryText);

                    // animateTo receives both lists, then notifyDataSetChanged redraws every row
                    // and the view returns to the top.
                    recyclerViewAdapterCategories.animateTo(filteredList, filteredListIds);
                    recyclerViewAdapterCategories.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);

                } catch (Exception e) {
                    // If the lists aren't loaded yet or a lookup throws, the error is printed and
                    // the displayed list is left unchanged; true is still returned.
                    e.printStackTrace();
                }

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    //////////// CREAZIONE VIEW ///////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_categories, container, false);
        context = getActivity();

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // not be called.
        setHasOptionsMenu(true);


        // Created once here and shown by AsyncSend around each request.
        progressDialog = new ProgressDialog(context);

        // Locate the RecyclerView
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_categories);


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

        // Loading starts each time the view is created; the adapter is attached only in
        // onPostExecute, once categories have arrived.
        new AsyncDataRequest().execute();

        return v;
    }

    //////// ASC DATA REQUEST - CATEGORIES /////////
    public class AsyncDataRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Raw arrays from the two endpoints. They stay null when offline or when a request throws
         * before assignment, and onPostExecute uses that null to detect failure.
         */
        org.json.JSONArray json;
        org.json.JSONArray json2;

        String link = "http://www.sample-host.example/admin/staff-only-here/collection/iqt/get_categories.php";
        String link2 = "http://www.sample-host.example/admin/staff-only-here/collection/iqt/get_subcategories.php";

        /**
         * Subcategory lists, parallel by index and created fresh with each task instance;
         * category_id links each row to an entry in ids.
         */
        List<String> subcategories_names = new ArrayList<String>();
        List<String> subcategories_ids = new ArrayList<String>();
        List<String> subcategories_category = new ArrayList<String>();
        List<String> subcategories_tags = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... strings) {

            if (isOnline()) {

                try {

                    // Both requests post only the device language code, such as &lang=en.
                    json = new HttpRequest(link).preparePost().withData("&lang=" + Locale.getDefault().getLanguage().toString()).sendAndReadJSONArray();

                    if (json != null) {

                        for (int i = 0; i < json.length(); i++) {
                            // After cancellation, the loop keeps running but appends no more rows.
                            if (!isCancelled()) {
                                // Each value is converted to a string, so numeric ids arrive as
                                // text such as "1".
                                categories.add(json.getJSONObject(i).get("categories_name").toString());
                                ids.add(json.getJSONObject(i).get("categories_id").toString());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Subcategories are fetched even if the category request failed; onPostExecute
                // judges the two results separately.
                try {

                    json2 = new HttpRequest(link2).preparePost().withData("&lang=" + Locale.getDefault().getLanguage().toString()).sendAndReadJSONArray();

                    if (json2 != null) {

                        for (int i = 0; i < json2.length(); i++) {
                            if (!isCancelled()) {
                                subcategories_names.add(json2.getJSONObject(i).get("subcategory_name").toString());
                                subcategories_ids.add(json2.getJSONObject(i).get("subcategory_id").toString());
                                subcategories_tags.add(json2.getJSONObject(i).get("subcategory_tags").toString());
                                subcategories_category.add(json2.getJSONObject(i).get("category_id").toString());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before each load. categories and ids are fragment fields, so
            // without clearing them a retry would append a second copy.
            progressBar.setVisibility(View.VISIBLE);

            categories.clear();
            subcategories_ids.clear();
            subcategories_names.clear();
            subcategories_tags.clear();
            ids.clear();
        }

        @Override
        protected void onPostExecute(Void s) {

            // Only the category array decides between the retry path and showing the list; a
            // missing subcategory array on its own gets just the short toast below.
            if (json == null) {

                Toast.makeText(context, R.string.connection_failed, Toast.LENGTH_LONG).show();

                progressBar.setVisibility(View.GONE);

                buttonRitenta = (Button) v.findViewById(R.id.buttonRitenta);
                buttonRitenta.setVisibility(View.VISIBLE);
                buttonRitenta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        buttonRitenta.setVisibility(View.GONE);
                        // A task instance can run only once, so the retry starts a new one, which
                        // clears the lists again in onPreExecute.
                        new AsyncDataRequest().execute();
                    }
                });

            } else {

                ((MainActivity) context).setArrayCat((ArrayList<String>) categories);
                ((MainActivity) context).setArrayIds((ArrayList<String>) ids);
                ((MainActivity) context).setArraySubCatNames((ArrayList<String>) subcategories_names);
                ((MainActivity) context).setArraySubCatIds((ArrayList<String>) subcategories_ids);
                ((MainActivity) context).setArraySubCatTags((ArrayList<String>) subcategories_tags);
                ((MainActivity) context).setArraySubCatCategories((ArrayList<String>) subcategories_category);

                // The lists were passed to MainActivity just above, where the ArrayList casts hold
                // because every list was created as one; the adapter shares the same categories
                // and ids objects.
                recyclerView.setVisibility(View.VISIBLE);
                recyclerViewAdapterCategories = new RecyclerViewAdapterCategories(context, categories, ids);
                recyclerView.setAdapter(recyclerViewAdapterCategories);

                progressBar.setVisibility(View.GONE);

            }

            // If both requests failed, two toasts appear: the long one above and this short one.
            if (json2 == null) {

                Toast.makeText(context, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    ///////////////// MENU GESTIONE ITEMS MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so each selection is reported as consumed here.
        switch (item.getItemId()) {

            case R.id.open_info:

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:ExamplePublisher"));
                    startActivity(intent);

                } catch (Exception e) {
                    Toast.makeText(context, R.string.nomarket, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.open_insta:

                try {

                    // If the package isn't installed, the launch intent is null and startActivity
                    // throws; the catch shows the not-installed toast.
                    Intent i = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    startActivity(i);

                } catch (Exception e) {

                    Toast.makeText(context, R.string.not_installed, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.request:

                // The request dialog is built and shown in one chain, with its layout inflated
                // through the hosting activity.
                builded_sendfeed = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogAnimationAdd).setTitle(R.string.request)

                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Apostrophes become the literal text BLACK before the check, so
                                // "a'" counts as 6 characters and is sent, while "ab" is rejected
                                // with a toast.
                                textToSend = eText.getText().toString().replace("'", "BLACK");

                                if (textToSend.length() > 2) {
                                    dialog.dismiss();
                                    new AsyncSend().execute();
                                } else
                                    Toast.makeText(context,
                                            R.string.errTextInsert, Toast.LENGTH_SHORT)
                                            .show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        })
                        .setView(((MainActivity) context).getLayoutInflater().inflate(R.layout.alertdialog_send_req, null)).show();

                // Looked up only after show(), once the dialog's content view exists; the Send
                // listener reads it when clicked.
                eText = (EditText) builded_sendfeed.findViewById(R.id.editText);

                break;
        }

        return true;
    }

    //////////// ASYNCTASK INVIO RICHIESTA //////////////

    public class AsyncSend extends AsyncTask<String, Void, Integer> {

        /**
         * Set only from send()'s result; it stays false when offline or when the post throws.
         */
        boolean sent = false;
        boolean online;

        String URL_SEND;

        @Override
        protected Integer doInBackground(String... params) {

            URL_SEND = "http://www.sample-host.example/admin/staff-only-here/collection/iqt/send_request.php";

            online = isOnline();
            if (online) {

                try {

                    // The request body has the form request=hi%21&lang=en, with the text
                    // URL-encoded as UTF-8.
                    sent = new HttpRequest(URL_SEND).preparePost().withData("request=" + URLEncoder.encode(textToSend, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage().toString()).send();

                } catch (Exception e) {
                    e.printStackTrace();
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
            return isCancelled() ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Always dismissed, because onPreExecute always shows it.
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
