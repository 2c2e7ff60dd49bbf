/*
 * Tests the theme list: which themes show as chosen or locked, what a click on each does, and how
 * the choice is stored. A locked theme opens the store; an owned theme becomes the only checked
 * one, is stored as the current theme and turns the custom background off. Reopening the list must
 * show the stored choice, and owning the koi pack unlocks every theme.
 */
package com.quanotra.settings;

import static com.quanotra.settings.SettingsTestSupport.clickPreference;
import static com.quanotra.settings.SettingsTestSupport.idle;
import static com.quanotra.settings.SettingsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.ladybug.R;
import com.quanotra.waterpond.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesPreferenceFragmentTest {

    /**
     * Each test sets this by opening the settings before calling openThemes.
     */
    private KoiPondSettings settings;

    private ListView openThemes() {
        clickPreference(settings, R.string.pref_key_themes_bg);
        return (ListView) settings.themesFragment.getView().findViewById(R.id.themes_listview);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean checked(ListView list, int position) {
        CheckBox box = (CheckBox) row(list, position).findViewById(R.id.checkbox);
        // Locked rows hide the checkbox, so they never count as checked here.
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    private static boolean locked(ListView list, int position) {
        return row(list, position).findViewById(R.id.checkbox).getVisibility() == View.GONE;
    }

    @Test
    public void pickingAnOwnedThemeChecksItAloneAndStoresIt() {
        // Seeded on so the test can check that choosing a theme turns it off.
        SharedPreferenceHelper.getInstance().putBoolean("CUSTOMBGENABLE", true);
        settings = openSettings();
        ListView list = openThemes();
        assertEquals(4, list.getAdapter().getCount());
        // The first theme is chosen and the third locked by default.
        assertTrue(checked(list, 0));
        assertTrue(locked(list, 2));

        // A locked theme opens the store instead of being chosen.
        list.performItemClick(row(list, 2), 2, 2);
        idle();
        assertSame(settings.storeFragment, settings.getSupportFragmentManager().findFragmentById(android.R.id.content));
        settings.onBackPressed();
        idle();

        // In both tests position n stores theme Bg(n+1): position 1 gives Bg2 and position 3 gives
        // Bg4.
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));
        assertEquals("Bg2", PreferencesManager.getInstance().theme);
        assertFalse(PreferencesManager.getInstance().bgUseCustomBoolean);
        assertFalse(SharedPreferenceHelper.getInstance().getBoolean("CUSTOMBGENABLE"));

        settings.onBackPressed();
        idle();
        // The list is built again, so the check shows the choice was stored, not only drawn.
        ListView reopened = openThemes();
        assertTrue(checked(reopened, 1));
        assertFalse(checked(reopened, 0));
    }

    @Test
    public void ownedThemePackUnlocksEveryTheme() {
        settings = openSettings();
        // Set before the list opens, so its rows are built with the pack owned.
        IABManager.getInstance().setItemPurchaseStatus("koipond_koi_pack_1", true);
        ListView list = openThemes();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(locked(list, i));
        }
        list.performItemClick(row(list, 3), 3, 3);
        assertEquals("Bg4", PreferencesManager.getInstance().theme);
    }
}
