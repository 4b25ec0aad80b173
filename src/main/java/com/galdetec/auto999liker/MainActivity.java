/*
 * Sets up the toolbar and a three-tab strip. Each tab selection builds a fresh fragment for the
 * container, and the add button shows only on the third tab. The activity also acts as the hub for
 * the category and subcategory lists. Setters replace a list, while getters hand out the live
 * list. A holder of a returned list therefore sees later changes made to that list, but not a
 * later replacement through a setter.
 */
package com.galdetec.auto999liker;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

/**
 * Launcher: three tabs, of which only the selected one's fragment is attached. Holds the lists that
 * Tab_Categories loads, for the search, the Misti tab and the subcategory screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so these two lists are shared by every MainActivity and survive recreation. The
     * instance lists below start empty in each new instance.
     */
    static ArrayList<String> arrayCat = new ArrayList<String>();
    /**
     * Entry k holds the category id of subcategory k in the names, ids and tags lists;
     * openCategory matches on it.
     */
    static ArrayList<String> arraySubCatCategories = new ArrayList<String>();
    ArrayList<String> arrayIds = new ArrayList<String>();
    ArrayList<String> arraySubCatNames = new ArrayList<String>();
    ArrayList<String> arraySubCatIds = new ArrayList<String>();
    ArrayList<String> arraySubCatTags = new ArrayList<String>();

    FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        floatingActionButton = (FloatingActionButton) findViewById(R.id.FAB_addTag);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is added before the tabs so that the first addTab, which selects tab 0,
        // already calls showTab(0) and fills the container.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_categories));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_misti));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_my));
    }

    private void showTab(int position) {
        // Every selection creates a new fragment, so returning to a tab rebuilds it rather than
        // restoring it.
        Fragment fragment = position == 0 ? new Tab_Categories() : position == 1 ? new Tab_Misti() : new Tab_My();
        // Only position 2 shows the button; positions 0 and 1 hide it.
        floatingActionButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        // commitNow applies the change synchronously, so the new fragment is in place when showTab
        // returns. replace removes whatever fragment was there before.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    public static ArrayList<String> getCat() {
        return arrayCat;
    }

    public static ArrayList<String> getArraySubCatCategories() {
        return arraySubCatCategories;
    }

    public ArrayList<String> getArrayIds() {
        return arrayIds;
    }

    public ArrayList<String> getArraySubCatNames() {
        return arraySubCatNames;
    }

    public ArrayList<String> getArraySubCatIds() {
        return arraySubCatIds;
    }

    public ArrayList<String> getArraySubCatTags() {
        return arraySubCatTags;
    }

    /**
     * Writes the static field, so getCat returns the new list to every instance.
     */
    public void setArrayCat(ArrayList<String> arrayCat) {
        MainActivity.arrayCat = arrayCat;
    }

    public void setArrayIds(ArrayList<String> arrayIds) {
        this.arrayIds = arrayIds;
    }

    public void setArraySubCatNames(ArrayList<String> arraySubCatNames) {
        this.arraySubCatNames = arraySubCatNames;
    }

    public void setArraySubCatIds(ArrayList<String> arraySubCatIds) {
        this.arraySubCatIds = arraySubCatIds;
    }

    public void setArraySubCatTags(ArrayList<String> arraySubCatTags) {
        this.arraySubCatTags = arraySubCatTags;
    }

    public void setArraySubCatCategories(ArrayList<String> arraySubCatCategories) {
        MainActivity.arraySubCatCategories = arraySubCatCategories;
    }
}
