/*
 * Builds MainActivity through Robolectric's full lifecycle and checks its start screen: an action
 * bar showing search and feedback items, the filter fragment visible and unshifted, a
 * SideMenuFragment in the side menu slot, and the home item that opens and closes the sliding
 * menu. LaunchApp also uses the static actionBarMenu search.
 */
package com.bratetra.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

import com.bratetra.train.ui.activity.MainActivity;
import com.bratetra.train.ui.fragment.SideMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsActionBarFilterAndSideMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.settle();

        assertTrue(activity.getSupportActionBar().isShowing());
        android.view.Menu menu = actionBarMenu(activity.getWindow().getDecorView());
        assertNotNull(menu.findItem(R.id.menu_search));
        assertNotNull(menu.findItem(R.id.menu_feedback));

        View filter = (View) activity.findViewById(R.id.filter_fragment);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // A translationY of zero, within 0.01, means the filter sits at its resting position and
        // is not slid away.
        assertEquals(0f, filter.getTranslationY(), 0.01f);

        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.side_menu_fragment) instanceof SideMenuFragment);

        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // One home item both opens and closes the menu, so the two clicks must come in this order,
        // starting from closed.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    /** The menu that the action bar shows. */
    static android.view.Menu actionBarMenu(View view) {
        // Depth-first over the view tree: the first ActionMenuView found in child order supplies
        // the menu.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        // Null comes back when no ActionMenuView lies anywhere below the given view.
        return null;
    }
}
