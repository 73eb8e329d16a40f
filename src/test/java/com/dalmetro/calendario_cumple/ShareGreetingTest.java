/*
 * Checks the share sheet opened from a row of today's birthday list. install() registers fake
 * activities with intent filters in the shadow package manager, so some apps count as installed
 * and others don't. The test opens the sheet, checks its six fixed entries and taps them. Missing
 * apps only show a toast. An installed WhatsApp gets an ACTION_SEND with a jid built from the
 * phone number, and Telegram gets a plain send intent that resolves to its send activity and not
 * its launcher.
 */
package com.dalmetro.calendario_cumple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.birthday.db.CumpleDao;

/**
 * The 1000dp-tall screen gives today's list room to lay out the row the test reads by index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShareGreetingTest {

    /**
     * The component name is the package plus the activity suffix, as in
     * "org.telegram.messenger.Send". The filter decides which intents resolve to it.
     */
    private static void install(String pkg, String activity, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName cn = new ComponentName(pkg, pkg + activity);
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void shareSheetSendsToWhatsAppAndOpensOtherApps() throws Exception {
        Calendar c = Calendar.getInstance();
        // The birth date is today's month and day, so Ana appears in today's list and row 0 is
        // hers.
        String fNac = String.format("1990-%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        new CumpleDao(RuntimeEnvironment.getApplication()).insertCumple("Ana", "+34 600 111 222", fNac, "0", "Familia", "1", "N", "2099-01-01 07:00:00", null);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Telegram gets both a launcher activity and a text/plain send activity, so the later
        // resolve check can tell which one takes the intent.
        install("org.telegram.messenger", ".Main", launcher);
        install("org.telegram.messenger", ".Send", send);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        RecyclerView rv = a.findViewById(R.id.recycler_cumpleHoy);

        rv.getChildAt(0).findViewById(R.id.btnShareHoy).performClick();
        // Idling runs the fragment transaction that shows the bottom sheet, which is then found by
        // its class-name tag.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("com.dalmetro.calendario_cumple.clases.CustomBottomSheetDialogFragment");
        GridView grid = sheet.getView().findViewById(R.id.gv_items);
        String[] apps = {"WhatsApp", "Facebook", "Messenger", "Twitter", "Instagram", "Telegram"};
        // The grid always lists these six apps, installed or not.
        assertEquals(6, grid.getCount());
        for (int i = 0; i < 6; i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_label);
            assertEquals(apps[i], label.getText().toString());
        }

        // WhatsApp is not installed yet, so the tap only shows a toast and starts nothing.
        grid.performItemClick(null, 0, 0);
        assertNull(sa.getNextStartedActivity());
        assertEquals("WhatsApp no está instalada", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp", ".Main", send);
        grid.performItemClick(null, 0, 0);
        Intent sent = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("34600111222@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals("¡Feliz cumpleaños!", sent.getStringExtra(Intent.EXTRA_TEXT));
        // One tap starts exactly one activity.
        assertNull(sa.getNextStartedActivity());

        grid.performItemClick(null, 1, 1);
        assertNull(sa.getNextStartedActivity());
        assertEquals("Facebook no está instalada", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 5, 5);
        Intent opened = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, opened.getAction());
        assertEquals("org.telegram.messenger", opened.getPackage());
        // The app's send screen takes it, not its launcher screen.
        assertEquals("org.telegram.messenger.Send", a.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("Happy birthday", opened.getStringExtra(Intent.EXTRA_TEXT));
    }
}
