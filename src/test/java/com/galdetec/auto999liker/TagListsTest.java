/*
 * Covers copying tag sets to the clipboard from SubCatActivity and the Misti and My tabs. It also
 * checks the My tab's add and edit dialogs with their SharedPreferences storage, and the Instagram
 * and market links in every screen's menu. Each test gets a fresh stub TagServer and reuses
 * ServerJobsTest's loaded-activity and four-screen helpers. Small helpers read the clipboard,
 * select a tab and idle the main looper, and open, save and read the add dialog.
 */
package com.galdetec.auto999liker;

import static com.galdetec.auto999liker.ServerJobsTest.loadedMainActivity;
import static com.galdetec.auto999liker.TestSupport.row;
import static com.galdetec.auto999liker.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.TagServer;

/** Copying tag sets, the Misti and My tabs, and the menu links. */
@RunWith(RobolectricTestRunner.class)
public class TagListsTest {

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
     * Reads the first item of the primary clip as text, so a clip must already be there.
     */
    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Idling the main looper after the selection lets the new tab's fragment and views settle
     * before the caller looks them up.
     */
    static void selectTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingATagSetCopiesItsTags() throws Exception {
        MainActivity activity = loadedMainActivity();
        // Row 1 is Food, and its only subcategory, Pizza, is the first row of the SubCatActivity
        // it starts.
        row((RecyclerView) activity.findViewById(R.id.recyclerview_categories), 1).performClick();
        SubCatActivity subCat = Robolectric.buildActivity(SubCatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        row((RecyclerView) subCat.findViewById(R.id.recyclerview), 0).performClick();
        assertEquals("#pizza #italianfood", clipboard());
        assertEquals(subCat.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // In the Misti tab, row 1 is the second subcategory overall, Mountains.
        selectTab(activity, 1);
        row((RecyclerView) activity.findViewById(R.id.recyclerview_misti), 1).performClick();
        assertEquals("#mountains #hiking #snow", clipboard());
    }

    @Test
    public void mistiTabListsEverySubcategoryAndSearchFiltersThemTogether() throws Exception {
        MainActivity activity = loadedMainActivity();
        selectTab(activity, 1);
        RecyclerView list = activity.findViewById(R.id.recyclerview_misti);
        // Misti flattens every category's subcategories into one list of three, in load order, so
        // Pizza comes last.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Pizza", text(list, 2, R.id.name));
        assertEquals("#pizza #italianfood", text(list, 2, R.id.tags));

        Tab_Misti tab = (Tab_Misti) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // An uppercase query still matches, and it narrows names, tags and the parallel
        // filteredListIds together, so Mountains keeps id 12.
        tab.searchView.setQuery("MOUNT", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mountains", text(list, 0, R.id.name));
        assertEquals("#mountains #hiking #snow", text(list, 0, R.id.tags));
        assertEquals(Arrays.asList("12"), tab.filteredListIds);
    }

    static AlertDialog openAddDialog(MainActivity activity) {
        activity.findViewById(R.id.FAB_addTag).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks Save, then runs posted main-looper work so stored values and toasts can be checked.
     */
    static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void myTabKeepsTheTagSetsTheUserAdds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 2);
        RecyclerView list = activity.findViewById(R.id.recyclerview_my);
        // With no saved sets the nestedscrollviewmy view is shown, and it goes GONE once a set
        // exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nestedscrollviewmy).getVisibility());

        AlertDialog dialog = openAddDialog(activity);
        ((EditText) dialog.findViewById(R.id.edittext_tagname)).setText("Cats");
        EditText tags = dialog.findViewById(R.id.edittext_tags);
        // Typing a space after a tag makes the field add a new #, and the dialog message counts
        // the tags, here 1.
        tags.setText("#cat");
        tags.append(" ");
        assertEquals("#cat #", tags.getText().toString());
        assertEquals("1 Tags", message(dialog));
        tags.append("kitten");
        save(dialog);

        // Saving stores the count under size_my and each set's tags under my_tags_ with a 1-based
        // index, giving #cat #kitten.
        SharedPreferences preferences = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt("size_my", 0));
        assertEquals("#cat #kitten", preferences.getString("my_tags_1", null));
        assertEquals(View.GONE, activity.findViewById(R.id.nestedscrollviewmy).getVisibility());
        assertEquals("Cats", text(list, 0, R.id.name));

        // A second activity reads the same preferences, so the set survives a restart. A tap
        // copies it, and a long press opens the edit dialog filled with its name and tags.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(restarted, 2);
        RecyclerView restartedList = restarted.findViewById(R.id.recyclerview_my);
        assertEquals("#cat #kitten", text(restartedList, 0, R.id.tags));
        row(restartedList, 0).performClick();
        assertEquals("#cat #kitten", clipboard());

        row(restartedList, 0).performLongClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cats", ((EditText) edit.findViewById(R.id.edittext_tagname)).getText().toString());
        assertEquals("#cat #kitten", ((EditText) edit.findViewById(R.id.edittext_tags)).getText().toString());
    }

    @Test
    public void addDialogRulesLimitValidationAndTrailingHash() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 2);
        AlertDialog dialog = openAddDialog(activity);
        EditText tags = dialog.findViewById(R.id.edittext_tags);
        // With 31 "#t" tags present, a typed space adds no new # and shows the reachedlimit toast
        // instead.
        StringBuilder thirtyOne = new StringBuilder();
        for (int i = 0; i < 31; i++) {
            thirtyOne.append("#t");
        }
        tags.setText(thirtyOne);
        tags.append(" ");
        assertEquals(thirtyOne + " ", tags.getText().toString());
        assertEquals(activity.getString(R.string.reachedlimit), ShadowToast.getTextOfLatestToast());

        // Deleting the auto-added # and appending one again leaves "#dog #". Saving while the name
        // is empty is refused with insert_values and stores nothing.
        tags.setText("#dog");
        tags.append(" ");
        tags.getText().delete(5, 6);
        assertEquals("#dog ", tags.getText().toString());
        tags.append("#");
        save(dialog);
        assertEquals(activity.getString(R.string.insert_values), ShadowToast.getTextOfLatestToast());
        SharedPreferences preferences = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        assertEquals(0, preferences.getInt("size_my", 0));

        ((EditText) dialog.findViewById(R.id.edittext_tagname)).setText("Dogs");
        save(dialog);
        assertEquals("#dog", preferences.getString("my_tags_1", null));
    }

    @Test
    public void menuLinksOpenInstagramAndTheMarketOnEveryScreen() throws Exception {
        AppCompatActivity[] screens = ServerJobsTest.theFourScreens();
        // On every screen, with nothing to handle the Instagram intent, open_insta toasts
        // not_installed, while open_info starts a market search intent.
        for (int screen = 0; screen < 4; screen++) {
            if (screen < 3) {
                selectTab((MainActivity) screens[screen], screen);
            }
            shadowOf(screens[screen]).clickMenuItem(R.id.open_insta);
            assertEquals(screens[screen].getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
            shadowOf(screens[screen]).clickMenuItem(R.id.open_info);
            assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(screens[screen]).getNextStartedActivity().getDataString());
        }

        // Registering a launcher activity for the Instagram package makes open_insta start that
        // component instead of toasting.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        shadowOf(screens[3]).clickMenuItem(R.id.open_insta);
        assertEquals(instagram, shadowOf(screens[3]).getNextStartedActivity().getComponent());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the market link falls back to the nomarket toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(screens[3]).clickMenuItem(R.id.open_info);
        assertEquals(screens[3].getString(R.string.nomarket), ShadowToast.getTextOfLatestToast());
    }
}
