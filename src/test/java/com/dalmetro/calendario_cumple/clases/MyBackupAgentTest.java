/*
 * Checks that the manifest names MyBackupAgent and that the agent's one SharedPreferences helper
 * backs up the file the default preferences are saved in.
 */
package com.dalmetro.calendario_cumple.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    @Test
    public void registeredAgentBacksUpTheFileTheSettingsWrite() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals(MyBackupAgent.class.getName(), info.backupAgentName);

        MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
        // mDispatcher, mHelpers and mPrefGroups are private framework fields read by reflection.
        // myprefs is the key the helper was added under, and that helper must name exactly one
        // file.
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        assertEquals(1, helpers.size());
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("myprefs");
        String[] groups = ReflectionHelpers.getField(helper, "mPrefGroups");
        assertEquals(1, groups.length);

        // A setting changed as the settings screen stores it lands in the file the agent names.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrar_ok", false).commit();
        // Committing a setting writes the default preferences file, so the shared_prefs listing
        // can be checked for the group name plus .xml. The listing also serves as the failure
        // message.
        String[] written = new File(app.getDataDir(), "shared_prefs").list();
        assertTrue(Arrays.toString(written), Arrays.asList(written).contains(groups[0] + ".xml"));
    }
}
