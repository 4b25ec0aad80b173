/*
 * Shows one category's subcategories in a list, fed entirely by the launching intent's extras: a
 * category name, a category id used to build the header image URL, and three parallel string lists
 * of subcategory names, ids and tags. On every keystroke the search view runs the three filter
 * methods over the intent's original lists and hands the matching results, still parallel, to the
 * adapter. The menu also opens another app, opens the store search, or shows a request dialog
 * whose text AsyncSend posts on a background thread while a progress dialog is shown. The three
 * lists must keep the same order, and the ids and tags lists must be at least as long as the names
 * list, for the index lookups to line up.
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
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubCatActivity extends AppCompatActivity  {

    AdView adView;
    /**
     * Request dialog built in onOptionsItemSelected; its edit text is looked up through this
     * reference right after show().
     */
    android.support.v7.app.AlertDialog builded_sendfeed;
    EditText eText;
    /**
     * Set by the dialog's Send button before AsyncSend is started; the background task reads it,
     * so it must be assigned before execute().
     */
    String textToSend;
    Context context;
    /**
     * Results of the last search, kept parallel: index i in each of the three lists refers to the
     * same subcategory.
     */
    List<String> filteredList;
    List<String> filteredListIds;
    List<String> filteredListTags;
    InterstitialAd interstitialAd;
    RecyclerView recyclerView;
    RecyclerViewAdapterSubCategories recyclerViewAdapter;
    /**
     * Shown by AsyncSend.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    SearchView searchView;

    /**
     * Must run after setContentView because it looks the toolbar up in the inflated layout;
     * onCreate relies on it to install the action bar before setting the title.
     */
    private void initToolbar() {

        // The translucent status bar is requested on API 21 and up only; older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Returns true only when the active network reports connected or connecting. If no active
     * network info is returned, the resulting exception is swallowed and the answer is false. It
     * uses the context field, so onCreate must have run first.
     */
    private boolean isOnline() {
        boolean is_connected = false;
        try {
             is_connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnectedOrConnecting();

        }catch (Exception e){}
        return is_connected;
    }

    /**
     * Case-insensitive substring match that keeps the original spelling and order; an empty query
     * matches every name. For example, names [Cats, Dogs, Hotdogs] with query "DOG" give [Dogs,
     * Hotdogs].
     */
    public List<String> filter(ArrayList<String> subcategoriesNames, String query) {
        query = query.toLowerCase();
        final List<String> filteredModelList = new ArrayList<String>();
        for (String name : subcategoriesNames) {

            String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(name);

            }
        }
        return filteredModelList;
    }

    /**
     * Walks the names exactly as filter does and, for each match, takes the id at that name's
     * position, so its output lines up with filter's. indexOf finds the first equal name, so
     * duplicate names all map to the first one's id. With ids [1, 2, 3], the example above gives
     * [2, 3].
     */
    public List<String> filterIds(ArrayList<String> subcategoriesNames, ArrayList<String> subcategoriesIds, String query) {
        query = query.toLowerCase();
        final List<String> filteredModelList = new ArrayList<String>();
        for (String name : subcategoriesNames) {

            String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(subcategoriesIds.get(subcategoriesNames.indexOf(name)));
            }
        }
        return filteredModelList;
    }

    /**
     * Same walk as filterIds, but reads the tags list to build the third parallel list for the
     * adapter; get throws if the tags list is shorter than the names list.
     */
    public List<String> filterTags(ArrayList<String> subcategoriesNames, ArrayList<String> subcategoriesTags, String query) {
        query = query.toLowerCase();
        final List<String> filteredModelList = new ArrayList<String>();
        for (String name : subcategoriesNames) {

            String text = name.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(subcategoriesTags.get(subcategoriesNames.indexOf(name)));
            }
        }
        return filteredModelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cat);

        context = this;
        initToolbar();
        // The title comes from the category_name extra; getSupportActionBar is non-null here
        // because initToolbar has just installed the toolbar.
        getSupportActionBar().setTitle(getIntent().getStringExtra("category_name"));
        com.f.a.d.a(this, new com.f.a.a.a_2.a_3().a(getResources().getColor(R.color.primary_dark)).b(getResources().getColor(R.color.primary_dark)).a(com.f.a.a.d.LEFT).a());

        View rootview = getWindow().getDecorView().getRootView();
        AdmobAds.createLoadBanner(getApplicationContext(),rootview);
        FacebookAds.facebookInterstitialAd(getApplicationContext());

        // The interstitial gets its ad unit id here and is then passed to the adapter below.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Const.Admob_full);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending));
        // The header image URL is the category_id extra followed by .png under a fixed image path,
        // and Picasso loads it asynchronously into the square image view.
        Picasso.with(this).load("http://www.sample-host.example/admin/staff-only-here/collection/iqt/images/" + getIntent().getStringExtra("category_id") + ".png").into((SquareImageView) findViewById(R.id.image));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter starts from the intent's full three lists; search later swaps in filtered
        // copies through animateTo.
        recyclerViewAdapter = new RecyclerViewAdapterSubCategories(this, getIntent().getStringArrayListExtra("subcategoriesNames"),
                getIntent().getStringArrayListExtra("subcategoriesIds"), getIntent().getStringArrayListExtra("subcategoriesTags"), interstitialAd);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sub_cat, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // Links the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView's default behaviour,
                // because filtering already happened while the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {

                boolean handled = false;
                try {

                    // Each keystroke filters the intent's original lists rather than the previous
                    // result, so deleting characters widens the list again. All three calls walk
                    // the same names list, so their outputs stay parallel.
                    filteredList = filter(getIntent().getStringArrayListExtra("subcategoriesNames"), queryText);
                    filteredListIds = filterIds(getIntent().getStringArrayListExtra("subcategoriesNames"), getIntent().getStringArrayListExtra("subcategoriesIds"), queryText);
                    filteredListTags = filterTags(getIntent().getStringArrayListExtra("subcategoriesNames"), getIntent().getStringArrayListExtra("subcategoriesTags"), queryText);

                    recyclerViewAdapter.animateTo(filteredList, filteredListIds, filteredListTags);
                    recyclerView.scrollToPosition(0);
                    handled = true;

                } catch (Exception e) {
                    // A missing extra, or an ids or tags list shorter than the names list, throws
                    // inside the try; the error is printed, false is returned and the displayed
                    // list stays as it was.
                    e.printStackTrace();
                }

                return handled;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Home finishes the activity, while the other items open an app, the request dialog or the
     * store; every path then returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();

        else if (id == R.id.open_insta)
            try {
                // If the package isn't installed, the launch intent is null and startActivity
                // throws; the catch turns that into a not-installed toast.
                Intent i = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                startActivity(i);

            } catch (Exception e) {

                Toast.makeText(SubCatActivity.this, R.string.not_installed, Toast.LENGTH_SHORT).show();
            }

        else if (id == R.id.request) {

            builded_sendfeed = new android.support.v7.app.AlertDialog.Builder(this, R.style.DialogAnimationAdd).setTitle(R.string.request)

                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Apostrophes are replaced with the literal text BLACK before the
                            // length check, so "ab" is rejected but "a'" becomes "aBLACK" (6
                            // characters) and is accepted.
                            textToSend = eText.getText().toString().replace("'", "BLACK");

                            // Only text longer than two characters is sent; shorter input just
                            // shows an error toast.
                            if (textToSend.length() > 2) {
                                dialog.dismiss();
                                new AsyncSend().execute();
                            } else
                                Toast.makeText(getBaseContext(),
                                        R.string.errTextInsert, Toast.LENGTH_SHORT)
                                        .show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    }).setView(getLayoutInflater().inflate(R.layout.alertdialog_send_req, null)).show();

            // The edit text exists only after show() has installed the dialog's content, so it is
            // looked up afterwards; the Send listener reads it when clicked.
            eText = (EditText) builded_sendfeed
                    .findViewById(R.id.editText);

        }
        else if (id == R.id.open_info) {

            try {
                // A market: URI needs a store app to handle it; without one, startActivity throws
                // and the nomarket toast is shown.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(context, R.string.nomarket, Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts textToSend and the device language to the request endpoint. It must be started on the
     * UI thread after textToSend is set, because onPreExecute and onPostExecute use the progress
     * dialog.
     */
    public class AsyncSend extends AsyncTask<String, Void, Integer> {

        /**
         * True only when send() returned true; it stays false on an exception or when offline.
         */
        boolean sent = false;
        /**
         * Read in onPostExecute to decide which toast applies.
         */
        boolean online;

        String URL_SEND;

        @Override
        protected Integer doInBackground(String... params) {

            URL_SEND = "http://www.sample-host.example/admin/staff-only-here/collection/iqt/send_request.php";


            online = isOnline();
            if (online) {

                try {

                    // The text is URL-encoded as UTF-8 into the request parameter, and lang
                    // carries the default locale's language code; for example, "hi!" on an English
                    // device gives request=hi%21&lang=en.
                    sent = new HttpRequest(URL_SEND).preparePost().withData("request=" + URLEncoder.encode(textToSend, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage().toString()).send();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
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

            // Dismissed whatever the outcome, since onPreExecute always showed it.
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


    @Override
    public void onPause() {
        // Ad lifecycle follows the activity: the ad is paused before super.onPause and resumed
        // after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


}
