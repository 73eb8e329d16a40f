/*
 * Drives MainActivity under Robolectric as a user would: starting it, opening the drawer and
 * tapping items, recreating it, pressing back and following the activities it starts. Assertions
 * read views by id, the fragment manager's fragments, or the intents the shadow activity records.
 * The public pick helper is shared with InfoActivityTest.
 */
package com.dalmetro.calendario_cumple.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dalmetro.calendario_cumple.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.fragment.CalendarFragment;

@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the main screen and picks a drawer item as a user does: open the drawer, tap the item. */
    public static MainActivity pick(int itemId) {
        MainActivity main = start();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer is opened without animation first, and performIdentifierAction then reaches
        // the activity's item listener as a tap does.
        nav.getMenu().performIdentifierAction(itemId, 0);
        return main;
    }

    @Test
    public void startShowsToolbarDrawerCalendarAndMenu() {
        MainActivity main = start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myFragment) instanceof CalendarFragment);
        assertNotNull(main.findViewById(R.id.adView));
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_calendar, R.id.nav_list, R.id.nav_cat, R.id.nav_settings,
                R.id.nav_backup, R.id.nav_share, R.id.nav_about}) {
            assertNotNull(drawer.findItem(id));
        }
        // Queued main-thread work runs before the toolbar's menu is read, so any items added by
        // posted work are present.
        shadowOf(Looper.getMainLooper()).idle();
        Menu options = toolbar.getMenu();
        assertNotNull(options.findItem(R.id.action_search));
        assertNotNull(options.findItem(R.id.action_add));
    }

    /**
     * Counts each CalendarFragment held, so a duplicate added by the drawer item or by recreation
     * shows up as 2.
     */
    private static int calendars(MainActivity main) {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CalendarFragment) n++;
        return n;
    }

    /** One calendar after the drawer's calendar item and after a rotation; back closes the drawer, then leaves. */
    @Test
    public void oneCalendarAndBackLeaves() {
        MainActivity main = pick(R.id.nav_calendar);
        // Picking the calendar item while a calendar already shows must not add a second one.
        // Idling the looper lets pending fragment work finish before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calendars(main));
        // A separate activity is recreated as on rotation, and the restored fragment plus any
        // newly added one must still total one.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(1, calendars(ctl.get()));
        DrawerLayout drawer = ctl.get().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back only closes it; once the drawer is closed, back finishes
        // the activity.
        ctl.get().onBackPressed();
        assertFalse(ctl.get().isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        ctl.get().onBackPressed();
        assertTrue(ctl.get().isFinishing());
    }

    @Test
    public void aboutOpensFromDrawerWithItsText() {
        Intent next = shadowOf(pick(R.id.nav_about)).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, next).setup().get();
        assertEquals(about.getString(R.string.title_about), about.getSupportActionBar().getTitle().toString());
        String text = ((TextView) about.findViewById(R.id.txt_about)).getText().toString();
        // Only the start of the text is checked, so anything the screen appends after about_text
        // is not tested.
        assertTrue(text.startsWith(about.getString(R.string.about_text)));
        // The up button, android.R.id.home, closes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareTheAppOpensChooserWithStoreLink() {
        MainActivity main = pick(R.id.nav_share);
        // Sharing goes through a chooser titled share_with that wraps a plain-text send. The
        // send's text starts with share_content and ends with the app's store page link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(main.getString(R.string.share_content)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.dalmetro.calendario_cumple"));
    }
}
