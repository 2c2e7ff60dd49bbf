/*
 * Tests the main preference screen of the settings: checkboxes, the power saver list, the share
 * and rate intents, the entries that open other screens, and the reset confirmation. Values are
 * seeded through SharedPreferenceHelper before the activity opens, so the screen reads them on
 * creation. Each check compares three places that must agree: the stored preference, the matching
 * PreferencesManager field and the widget on screen. Rows are clicked through SettingsTestSupport,
 * which also runs the main looper after each click.
 */
package com.quanotra.settings;

import static com.quanotra.settings.SettingsTestSupport.clickPreference;
import static com.quanotra.settings.SettingsTestSupport.idle;
import static com.quanotra.settings.SettingsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.ladybug.R;
import com.quanotra.models.KoiModel;
import com.quanotra.models.PondsManager;
import com.quanotra.waterpond.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceFragmentTest {

    /**
     * The shared preference store that seeds values and reads back what the screen wrote.
     */
    private final SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();

    @Test
    public void checkboxesShowStoredValuesAndClicksStoreNewOnes() {
        // Seeded before opening so the checkbox must show the stored value.
        helper.putBoolean("SHOWFLOATAGE", true);
        KoiPondSettings settings = openSettings();
        assertEquals(settings.getString(R.string.action_settings), settings.getActionBar().getTitle());
        CheckBoxPreference floatage = (CheckBoxPreference) settings.mainFragment
                .findPreference(settings.getString(R.string.pref_key_environment_floatage));
        assertTrue(floatage.isChecked());
        CheckBoxPreference feed = (CheckBoxPreference) settings.mainFragment
                .findPreference(settings.getString(R.string.pref_key_koi_feeds));
        // Feeding is expected on by default, without seeding.
        assertTrue(feed.isChecked());
        assertTrue(PreferencesManager.getInstance().feedKoi);

        // Each click toggles one box: floatage goes from on to off, rain from its default off to
        // on and feeding from on to off.
        clickPreference(settings, R.string.pref_key_environment_floatage);
        clickPreference(settings, R.string.pref_key_environment_rain);
        clickPreference(settings, R.string.pref_key_koi_feeds);

        assertFalse(floatage.isChecked());
        assertFalse(helper.getBoolean("SHOWFLOATAGE"));
        assertFalse(PreferencesManager.getInstance().showFloatage);
        assertTrue(PreferencesManager.getInstance().rainyMode);
        assertFalse(PreferencesManager.getInstance().feedKoi);
    }

    @Test
    public void powerSaverChoiceIsStored() {
        KoiPondSettings settings = openSettings();
        clickPreference(settings, R.string.pref_key_device_power);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Picking the third entry, index 2, is expected to store the string value "3".
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        idle();

        assertEquals("3", helper.getString("POWERSAVER", null));
        assertEquals("3", PreferencesManager.getInstance().powerSaver);
        // The stored key, the manager field and the list preference must all hold the same string.
        assertEquals("3", ((ListPreference) settings.mainFragment
                .findPreference(settings.getString(R.string.pref_key_device_power))).getValue());
    }

    @Test
    public void shareAndRateStartTheirIntentsAndEntriesOpenTheirScreens() {
        KoiPondSettings settings = openSettings();
        clickPreference(settings, R.string.pref_key_social_share);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quanotra.ladybug"));
        clickPreference(settings, R.string.pref_key_social_rate);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the very link that share sends as text.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), rate.getDataString());

        // Parallel arrays: the same index pairs an entry with the screen it must open, and back
        // must return to the main screen each time.
        int[] entries = {R.string.pref_key_upgrades_store, R.string.pref_key_themes_bg, R.string.pref_key_koi_custom};
        Object[] screens = {settings.storeFragment, settings.themesFragment, settings.koiFragment};
        for (int i = 0; i < entries.length; i++) {
            clickPreference(settings, entries[i]);
            assertSame(screens[i], settings.getSupportFragmentManager().findFragmentById(android.R.id.content));
            settings.onBackPressed();
            idle();
            assertSame(settings.mainFragment, settings.getSupportFragmentManager().findFragmentById(android.R.id.content));
        }
    }

    @Test
    public void resetConfirmedRestoresTheDefaults() throws Exception {
        // Non-default values for every setting the reset must restore.
        helper.putString("CURRENTTHEME", "Bg3");
        helper.putBoolean("CUSTOMBGENABLE", true);
        helper.putBoolean("CUSTOMBGLOADED", true);
        helper.putBoolean("SHOWREFLECTION", true);
        helper.putBoolean("SHOWFLOATAGE", true);
        helper.putBoolean("RAINYMODE", true);
        helper.putString("POWERSAVER", "3");
        KoiPondSettings settings = openSettings();
        // An empty file is enough for the check that reset deletes the custom background.
        new FileOutputStream(new File(settings.getFilesDir(), "koipond_custom_bg.png")).close();
        // The count is taken before one koi is added, so reset must bring it back to this number.
        int defaultKoi = PondsManager.getInstance().getCurrentPond().getKoiModels().size();
        KoiModel koi = new KoiModel();
        koi.species = "KOIB2";
        koi.size = KoiModel.KoiSize.BIG;
        PondsManager.getInstance().getCurrentPond().addKoiModel(koi);

        clickPreference(settings, R.string.pref_key_system_reset);
        // In the reset confirmation the negative button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        PreferencesManager prefs = PreferencesManager.getInstance();
        assertEquals("Bg1", prefs.theme);
        assertFalse(prefs.bgUseCustomBoolean || prefs.customBgLoaded || prefs.envReflectionsBoolean
                || prefs.showFloatage || prefs.rainyMode);
        // The defaults expected after reset are theme Bg1 and power saver "1".
        assertEquals("1", prefs.powerSaver);
        assertFalse(new File(settings.getFilesDir(), "koipond_custom_bg.png").exists());
        assertEquals(defaultKoi, PondsManager.getInstance().getCurrentPond().getKoiModels().size());
        // The boxes on screen must also show the restored values, not only the stored ones.
        for (int key : new int[] {R.string.pref_key_environment_floatage, R.string.pref_key_environment_reflection,
                R.string.pref_key_environment_rain}) {
            assertFalse(((CheckBoxPreference) settings.mainFragment.findPreference(settings.getString(key))).isChecked());
        }
        assertEquals(settings.getString(R.string.reset_success_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetCancelledChangesNothing() {
        helper.putBoolean("SHOWFLOATAGE", true);
        helper.putString("POWERSAVER", "2");
        KoiPondSettings settings = openSettings();

        clickPreference(settings, R.string.pref_key_system_reset);
        // Here the positive button is the one that cancels.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The seeded values must survive the cancelled reset.
        assertTrue(PreferencesManager.getInstance().showFloatage);
        assertEquals("2", PreferencesManager.getInstance().powerSaver);
        assertTrue(((CheckBoxPreference) settings.mainFragment
                .findPreference(settings.getString(R.string.pref_key_environment_floatage))).isChecked());
    }
}
