package com.quanotra.datareader;

import com.Zenvitor.Settings;
import com.quanotra.ladybug.KoiPondApplication;

/**
 * Reads and writes the app's stored values through Settings, with the application context.
 */
public class SharedPreferenceHelper {

    private static final SharedPreferenceHelper instance = new SharedPreferenceHelper();

    public static SharedPreferenceHelper getInstance() {
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        Settings.writeBooleanValue(KoiPondApplication.getContext(), key, value);
    }

    public void putString(String key, String value) {
        Settings.writeStringValue(KoiPondApplication.getContext(), key, value);
    }

    public boolean getBoolean(String key) {
        return Settings.getBooleanValue(KoiPondApplication.getContext(), key);
    }

    public boolean getBooleanDefaultTrue(String key) {
        return Settings.getBooleanValueDefaultTrue(KoiPondApplication.getContext(), key);
    }

    /**
     * @return the stored value, or defaultValue when the key is missing.
     */
    public String getString(String key, String defaultValue) {
        String value = Settings.getStringValue(KoiPondApplication.getContext(), key);
        return value == null ? defaultValue : value;
    }
}
