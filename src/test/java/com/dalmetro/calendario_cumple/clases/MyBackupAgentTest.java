package com.dalmetro.calendario_cumple.clases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    @Test
    public void registeredAgentBacksUpMyprefs() {
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        assertEquals(MyBackupAgent.class.getName(), app.backupAgentName);

        MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        assertEquals(1, helpers.size());
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("myprefs");
        assertArrayEquals(new String[]{"myprefs"}, ReflectionHelpers.getField(helper, "mPrefGroups"));
    }
}
