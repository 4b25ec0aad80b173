/*
 * Builds MainActivity through Robolectric's full lifecycle and checks the tab bar it starts on. It
 * then checks that selecting the third tab swaps the fragment in the container and reveals the add
 * button.
 */
package com.galdetec.auto999liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsAndTheCategoriesTabAttached() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Tab_Categories);
        assertEquals(View.GONE, activity.findViewById(R.id.FAB_addTag).getVisibility());

        // Selecting index 2 must replace the Categories fragment with Tab_My and turn FAB_addTag
        // from GONE to VISIBLE, so the button shows on this tab but not on the first.
        tabs.getTabAt(2).select();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Tab_My);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FAB_addTag).getVisibility());
    }
}
