package com.quanotra.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import org.robolectric.Robolectric;

/** Opens the settings as the wallpaper picker does and clicks their rows as a user would. */
class SettingsTestSupport {

    static KoiPondSettings openSettings() {
        KoiPondSettings settings = Robolectric.buildActivity(KoiPondSettings.class).setup().get();
        idle();
        return settings;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of the main screen that shows the preference with this key. */
    static void clickPreference(KoiPondSettings settings, int keyRes) {
        Preference preference = settings.mainFragment.findPreference(settings.getString(keyRes));
        ListView list = (ListView) settings.mainFragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + preference.getKey());
    }
}
