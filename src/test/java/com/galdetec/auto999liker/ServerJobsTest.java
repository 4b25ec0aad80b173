/*
 * Drives MainActivity and SubCatActivity against a stub TagServer that each test starts and stops.
 * The tests cover category loading, retry after an offline or failed load, search filtering,
 * opening a category and sending tag requests. Shared helpers build a fully loaded main screen,
 * switch the shadow connectivity state, send a request through the menu dialog and assemble the
 * four screens a request can come from; TagListsTest reuses two of them. Loads and sends finish
 * asynchronously, so tests poll with waitFor on a visible effect, such as the progress bar going
 * away or a toast, before asserting.
 */
package com.galdetec.auto999liker;

import static com.galdetec.auto999liker.TestSupport.row;
import static com.galdetec.auto999liker.TestSupport.text;
import static com.galdetec.auto999liker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.TagServer;

/** Loading, searching and opening categories, and sending requests, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Set before every test and stopped after it; its requests list is what the send tests
     * inspect.
     */
    TagServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns only once the category load has ended, marked by the progress bar going GONE;
     * asserting earlier would race the load.
     */
    static MainActivity loadedMainActivity() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi NetworkInfo when
     * online, or to null when offline.
     */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void categoriesTabListsTheCategoriesOfTheDeviceLanguage() throws Exception {
        MainActivity activity = loadedMainActivity();
        RecyclerView list = activity.findViewById(R.id.recyclerview_categories);
        // The stub data yields two categories, Travel and Food, with subcategories flattened into
        // parallel lists of names and parent ids: Beach and Mountains belong to 1, and Pizza
        // belongs to 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Travel", text(list, 0, R.id.name));
        assertEquals("Food", text(list, 1, R.id.name));
        assertEquals(Arrays.asList("Beach", "Mountains", "Pizza"), activity.getArraySubCatNames());
        assertEquals(Arrays.asList("1", "1", "2"), MainActivity.getArraySubCatCategories());
    }

    @Test
    public void offlineOrFailedLoadShowsRetryAndRetryLoadsOnce() throws Exception {
        // Going offline before the activity is built makes the first load fail, showing the retry
        // button and the connection_failed toast.
        setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.buttonRitenta);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Online but pointed at port 1, the retry reaches no server and the retry button shows
        // again, so a failed retry restores it.
        TestSupport.proxyTo(1);
        retry.performClick();
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // Only with the proxy back on the stub server does a click load the list and fill
        // MainActivity's static category names.
        TestSupport.proxyTo(server.port());
        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerview_categories);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Travel", "Food"), MainActivity.getCat());
    }

    @Test
    public void searchKeepsCategoriesMatchingByNameOrSubcategoryName() throws Exception {
        MainActivity activity = loadedMainActivity();
        Tab_Categories tab = (Tab_Categories) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = activity.findViewById(R.id.recyclerview_categories);

        // setQuery without submitting still filters. "foo" matches the category Food, while
        // "mount" matches only the subcategory Mountains and so keeps its parent, Travel.
        tab.searchView.setQuery("foo", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Food", text(list, 0, R.id.name));

        tab.searchView.setQuery("mount", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Travel", text(list, 0, R.id.name));

        tab.searchView.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // Calls the filters directly with two categories whose subcategories share the name Italy.
        // The repeated name must not stop the second parent from matching, and names and ids come
        // back in their original order.
        ArrayList<String> twoCategories = new ArrayList<>(Arrays.asList("Travel", "Food"));
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("1", "2"));
        ArrayList<String> sameName = new ArrayList<>(Arrays.asList("Italy", "Italy"));
        ArrayList<String> parents = new ArrayList<>(Arrays.asList("1", "2"));
        assertEquals(twoCategories, tab.filter(twoCategories, ids, sameName, parents, "ital"));
        assertEquals(ids, tab.filterIds(twoCategories, ids, sameName, parents, "ital"));
    }

    @Test
    public void tappingACategoryOpensItsSubcategories() throws Exception {
        MainActivity activity = loadedMainActivity();
        // Tapping the first row starts SubCatActivity with the category's name and id, plus its
        // own subcategories' names, ids and tags as parallel list extras.
        row((RecyclerView) activity.findViewById(R.id.recyclerview_categories), 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Travel", intent.getStringExtra("category_name"));
        assertEquals("1", intent.getStringExtra("category_id"));
        assertEquals(Arrays.asList("Beach", "Mountains"), intent.getStringArrayListExtra("subcategoriesNames"));
        assertEquals(Arrays.asList("11", "12"), intent.getStringArrayListExtra("subcategoriesIds"));
        assertEquals(Arrays.asList("#beach #sea #summer", "#mountains #hiking #snow"), intent.getStringArrayListExtra("subcategoriesTags"));

        // Feeding that intent to a real SubCatActivity checks the receiving side: the title comes
        // from category_name, the image loads asynchronously, and "BEA" finds Beach regardless of
        // case.
        SubCatActivity subCat = Robolectric.buildActivity(SubCatActivity.class, intent).setup().get();
        assertEquals("Travel", subCat.getSupportActionBar().getTitle());
        ImageView image = subCat.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        RecyclerView list = subCat.findViewById(R.id.recyclerview);
        assertEquals("#mountains #hiking #snow", text(list, 1, R.id.tags));
        subCat.searchView.setQuery("BEA", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("#beach #sea #summer", text(list, 0, R.id.tags));

        shadowOf(subCat).clickMenuItem(android.R.id.home);
        assertTrue(subCat.isFinishing());
    }

    /**
     * Opens the request dialog from the options menu, types the text and confirms. Idling the main
     * looper then runs the click's posted work before the caller checks toasts.
     */
    static void sendRequest(AppCompatActivity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.request);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the main activity three times, once per tab the caller selects by index, plus a
     * SubCatActivity with empty subcategory lists, whose menu is all the callers use.
     */
    static AppCompatActivity[] theFourScreens() throws Exception {
        MainActivity main = loadedMainActivity();
        Intent intent = new Intent(main, SubCatActivity.class).putExtra("category_name", "Travel").putExtra("category_id", "1")
                .putStringArrayListExtra("subcategoriesNames", new ArrayList<String>())
                .putStringArrayListExtra("subcategoriesIds", new ArrayList<String>())
                .putStringArrayListExtra("subcategoriesTags", new ArrayList<String>());
        SubCatActivity subCat = Robolectric.buildActivity(SubCatActivity.class, intent).setup().get();
        return new AppCompatActivity[]{main, main, main, subCat};
    }

    @Test
    public void requestIsSentFromEveryScreen() throws Exception {
        AppCompatActivity[] screens = theFourScreens();
        // Expected host per screen: the first and fourth screens send to one host, and the second
        // and third tabs to another.
        String[] hosts = {"www.sample-host.example", "www.feedback-host.example", "www.feedback-host.example", "www.sample-host.example"};
        for (int screen = 0; screen < 4; screen++) {
            if (screen < 3) {
                ((TabLayout) screens[screen].findViewById(R.id.tabs)).getTabAt(screen).select();
            }
            ShadowToast.reset();
            sendRequest(screens[screen], "beach & sea = tags " + screen);
            // Each recorded request is host, the typed text unchanged despite & and =, and the
            // language code, stored in sending order.
            waitFor(() -> screens[0].getString(R.string.sentsegn).equals(ShadowToast.getTextOfLatestToast()));
            String[] request = server.requests.get(screen);
            assertEquals(Arrays.asList(hosts[screen], "beach & sea = tags " + screen, "en"), Arrays.asList(request));
        }
    }

    @Test
    public void tooShortOfflineOrFailedRequestIsNotReportedAsSent() throws Exception {
        AppCompatActivity[] screens = theFourScreens();
        // A two-letter text is rejected with errTextInsert, and it never reaches the server, as
        // the empty requests list at the end shows.
        sendRequest(screens[0], "ab");
        assertEquals(screens[0].getString(R.string.errTextInsert), ShadowToast.getTextOfLatestToast());

        for (int screen = 0; screen < 4; screen++) {
            if (screen < 3) {
                ((TabLayout) screens[screen].findViewById(R.id.tabs)).getTabAt(screen).select();
            }
            // Each screen is tried offline with the proxy on the real server, so only the
            // connectivity check can stop it. It is then tried online with the proxy on port 1, so
            // the request itself fails. Both attempts must close the dialog with exactly one
            // connection_failed toast.
            for (boolean online : new boolean[]{false, true}) {
                setOnline(online);
                TestSupport.proxyTo(online ? 1 : server.port());
                ShadowToast.reset();
                sendRequest(screens[screen], "beach");
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(1, ShadowToast.shownToastCount());
                assertEquals(screens[0].getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(server.requests.isEmpty());
    }
}
