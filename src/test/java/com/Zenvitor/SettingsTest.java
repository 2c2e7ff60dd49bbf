/*
 * Checks the Settings storage helpers under Robolectric: int, boolean and string values read back
 * after being written; missing keys read as 0, false or null, or true when read with the
 * default-true getter; and a registered change listener hears a write, but no write after it is
 * unregistered.
 */
package com.Zenvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The first assertion expects 0, so the test relies on storage starting empty for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesIntBooleanAndStringValues() {
        assertEquals(0, Settings.getIntValue(context, Settings.SETTING_NUM_TIME_USE_APP));
        // writeIntValue returns the value it stored: here 0 + 5 = 5.
        assertEquals(5, Settings.writeIntValue(context, Settings.SETTING_NUM_TIME_USE_APP,
                Settings.getIntValue(context, Settings.SETTING_NUM_TIME_USE_APP) + 5));
        assertEquals(5, Settings.getIntValue(context, Settings.SETTING_NUM_TIME_USE_APP));

        Settings.writeBooleanValue(context, "flag", true);
        assertTrue(Settings.getBooleanValue(context, "flag"));

        // A missing string reads as null, which SharedPreferenceHelper.getString and
        // BaitsManager's timestamp reads turn into their own defaults.
        assertNull(Settings.getStringValue(context, "name"));
        Settings.writeStringValue(context, "name", "Bg2");
        assertEquals("Bg2", Settings.getStringValue(context, "name"));
    }

    @Test
    public void missingFlagReadsFalseUnlessReadWithDefaultTrue() {
        assertFalse(Settings.getBooleanValue(context, "never.written"));
        // The same unwritten key reads false with one getter and true with the other.
        assertTrue(Settings.getBooleanValueDefaultTrue(context, "never.written"));
    }

    @Test
    public void changeListenersHearWritesUntilUnregistered() {
        final List<String> changed = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                        // Records each changed key, so the count shows how many writes were heard.
                        changed.add(key);
                    }
                };
        Settings.registerSharedPreferenceChangeListener(context, listener);
        Settings.writeStringValue(context, "theme", "Bg3");
        Settings.unregisterSharedPreferenceChangeListener(context, listener);
        // Made after unregistering, so it must not add a second entry.
        Settings.writeStringValue(context, "theme", "Bg4");

        assertEquals(1, changed.size());
        assertEquals("theme", changed.get(0));
    }
}
