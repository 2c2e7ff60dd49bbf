package com.quanotra.models;

import android.content.Context;

import com.Zenvitor.Settings;
import com.quanotra.ladybug.KoiPondApplication;

/**
 * The player's baits: the stored count, the award and banner times that the baits screen's
 * cooldowns start from, and the infinite baits that the baits purchase gives.
 */
public class BaitsManager {

    public enum BaitQuantity {
        FEW(3), MEDIUM(10), BONUS(5);

        private final int count;

        BaitQuantity(int count) {
            this.count = count;
        }
    }

    private static final String BAITS_NUM = "BAITS_NUM";
    private static final String INFINITE_BAITS = "INFINITE_BAITS";
    private static final String AWARD_TIMESTAMP = "AWARD_TIMESTAMP";
    private static final String BANNER_TIMESTAMP = "BANNER_TIMESTAMP";

    private static BaitsManager instance;

    private final Context context = KoiPondApplication.getContext();

    public static BaitsManager getInstance() {
        if (instance == null || instance.context != KoiPondApplication.getContext()) {
            instance = new BaitsManager();
        }
        return instance;
    }

    public int getBaitsNum() {
        return Settings.getIntValue(context, BAITS_NUM);
    }

    public void award(BaitQuantity quantity) {
        Settings.writeIntValue(context, BAITS_NUM, getBaitsNum() + quantity.count);
    }

    /**
     * Takes one bait for a feeding.
     *
     * @return false when no bait is left; with infinite baits none is taken and this is true.
     */
    public boolean useBait() {
        if (Settings.getBooleanValue(context, INFINITE_BAITS)) {
            return true;
        }
        if (getBaitsNum() <= 0) {
            return false;
        }
        Settings.writeIntValue(context, BAITS_NUM, getBaitsNum() - 1);
        return true;
    }

    public void setInfiniteBaits() {
        Settings.writeBooleanValue(context, INFINITE_BAITS, true);
    }

    public long getAwardTimestamp() {
        return getTimestamp(AWARD_TIMESTAMP);
    }

    public void setAwardTimestamp(long timestamp) {
        Settings.writeStringValue(context, AWARD_TIMESTAMP, String.valueOf(timestamp));
    }

    public long getBannerTimestamp() {
        return getTimestamp(BANNER_TIMESTAMP);
    }

    public void setBannerTimestamp(long timestamp) {
        Settings.writeStringValue(context, BANNER_TIMESTAMP, String.valueOf(timestamp));
    }

    private long getTimestamp(String key) {
        String value = Settings.getStringValue(context, key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
