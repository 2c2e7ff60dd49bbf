/*
 * Holds the pond's settings in public fields that the wallpaper and the settings screens read
 * directly. Each field is loaded from storage by notifyPreferenceChanged, with the enum constant's
 * name as the key. The constructor calls it once for every constant, so a new instance starts
 * fully loaded, and the instance is rebuilt when the application context changes. Callers store a
 * value first and then notify its type to refresh the field.
 */
package com.quanotra.waterpond;

import android.content.Context;

import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.ladybug.KoiPondApplication;

/**
 * The pond's settings as the wallpaper and the settings screens read them. Each value is stored
 * under the name of its PreferenceChangedType and reloaded when that change is notified.
 */
public class PreferencesManager {

    public enum PreferenceChangedType {
        /**
         * The constant names are the storage keys, so renaming one reads from a different key.
         */
        CURRENTTHEME, CUSTOMBGENABLE, CUSTOMBGLOADED, SHOWREFLECTION, SHOWFLOATAGE, RAINYMODE, FEEDKOI, POWERSAVER
    }

    private static PreferencesManager instance;

    private final Context context = KoiPondApplication.getContext();

    public String theme;
    public boolean bgUseCustomBoolean;
    public boolean customBgLoaded;
    public boolean envReflectionsBoolean;
    public boolean showFloatage;
    public boolean rainyMode;
    public boolean feedKoi;
    public String powerSaver;

    public static PreferencesManager getInstance() {
        if (instance == null || instance.context != KoiPondApplication.getContext()) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    private PreferencesManager() {
        // values() covers all eight types, so every field is set before getInstance returns.
        for (PreferenceChangedType type : PreferenceChangedType.values()) {
            notifyPreferenceChanged(type);
        }
    }

    /**
     * Only reads storage; it never writes, so notifying without storing first leaves the field
     * unchanged.
     */
    public void notifyPreferenceChanged(PreferenceChangedType type) {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
        String key = type.toString();
        switch (type) {
            case CURRENTTHEME:
                // A theme that was never stored reads as "Bg1".
                theme = helper.getString(key, "Bg1");
                break;
            case CUSTOMBGENABLE:
                bgUseCustomBoolean = helper.getBoolean(key);
                break;
            case CUSTOMBGLOADED:
                customBgLoaded = helper.getBoolean(key);
                break;
            case SHOWREFLECTION:
                envReflectionsBoolean = helper.getBoolean(key);
                break;
            case SHOWFLOATAGE:
                showFloatage = helper.getBoolean(key);
                break;
            case RAINYMODE:
                rainyMode = helper.getBoolean(key);
                break;
            case FEEDKOI:
                // Feeding stays on until it is turned off and stored.
                feedKoi = helper.getBooleanDefaultTrue(key);
                break;
            case POWERSAVER:
                // KoiPondService parses this as a number and multiplies the frame time by it, so
                // it has to hold digits; "1" gives the fastest pace.
                powerSaver = helper.getString(key, "1");
                break;
        }
    }
}
