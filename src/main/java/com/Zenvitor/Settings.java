package com.Zenvitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class for managing settings.
 *
 */
public class Settings {

    /**
     * Use to access setting that determines number of times when wallpaper started.
     */
    public static final String SETTING_NUM_TIME_USE_APP = "count.num.times";

    /**
     * Use to access setting for the rating count.
     */
    public static final String SETTING_COUNT_RATING = "count.rating";

	/**
     * Method for reading boolean setting by key.
     * 
	 * @param settingName - key of the setting.
     * 
     * @return value of the setting.
     */
	public static boolean getBooleanValueDefaultTrue(Context context, String settingName) {
		// A missing key reads as true. A value stored under this key as another type makes
		// getBoolean throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(settingName, true);
	}
	
    /**
     * Method for reading int setting by key.
     * 
     * @param context - application context.
     * @param settingName - name of the setting.
     * 
     * @return value of the setting.
     */
    public static int getIntValue(Context context, String settingName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so a count that was never written starts from zero.
        return preferences.getInt(settingName, 0);
    }

    /**
     * Method for reading boolean setting by key.
     * 
	 * @param context - application context.
	 * @param key - key of the setting.
     * 
     * @return value of the setting.
     */
	public static boolean getBooleanValue(Context context, String key) {
		// A missing key reads as false, so a flag that was never written is off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}
    
    /**
     * Method for persisting int setting by key.
     * 
     * @param context - application context.
     * @param settingName - name of the setting.
     * @param value - value to be set.
     *
     * @return the written value.
     */
    public static int writeIntValue(Context context, String settingName, int value) {
    	// apply() updates memory at once and writes to disk in the background. Returning the value
    	// allows a one-line increment, e.g. stored 4 gives writeIntValue(ctx, k, getIntValue(ctx,
    	// k) + 1) == 5.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(settingName, value).apply();
        return value;
    }

	/**
	 * Method for persisting boolean setting by key.
	 *
	 * @param context - application context.
	 * @param settingName - name of the setting.
	 * @param value - value to be set.
	 */
	public static void writeBooleanValue(Context context, String settingName, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(settingName, value).apply();
	}

    /**
     * Method for reading string setting by key.
     * 
     * @param context - application context.
     * @param settingValue - name of the setting.
     * 
     * @return value of the setting.
     */
	public static String getStringValue(Context context, String settingValue) {
		// A missing key returns null, so callers must check for it.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(settingValue, null);
	}
	
    /**
     * Method for persisting string setting by key.
     * 
     * @param context - application context.
     * @param settingName - name of the setting.
     * @param value - value to be set.
     */
    public static void writeStringValue(Context context, String settingName, String value) {
    	// On SharedPreferences.Editor, putString with a null value removes the key.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString(settingName, value).apply();
    }
    
    public static void registerSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the callbacks silently stop.
        pref.registerOnSharedPreferenceChangeListener(listener);
    }
    
    public static void unregisterSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Pass the same instance that was registered, or nothing is removed.
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
