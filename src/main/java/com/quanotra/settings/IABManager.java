/*
 * Stores each store item's purchase status as a boolean under its SKU through Settings, and tells
 * registered listeners after every write. A sync starts billing setup, then queries the inventory
 * asynchronously, and marks owned items purchased by the same write path, so listeners hear those
 * too. The convenience checks read single SKUs. The instance is rebuilt when the application
 * context changes, and the new instance starts with no listeners.
 */
package com.quanotra.settings;

import android.content.Context;

import com.Zenvitor.Settings;
import com.quanotra.billing.IabHelper;
import com.quanotra.billing.IabResult;
import com.quanotra.billing.Inventory;
import com.quanotra.ladybug.KoiPondApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the purchase status of each store item, stored under its SKU, and tells the listeners
 * when an item becomes purchased.
 */
public class IABManager {

    /**
     * Called with the SKU after every status write, whether the new status is purchased or not.
     */
    public interface OnItemPurchasedListener {
        void onItemPurchased(String sku);
    }

    private static final String CUSTOM_BG_SKU = "koipond_custom_bg";
    private static final String BAITS_SKU = "koipond_baits";
    private static final String KOI_PACK_1_SKU = "koipond_koi_pack_1";
    /**
     * The sync checks only these five SKUs, in this order.
     */
    private static final String[] SKUS = {CUSTOM_BG_SKU, BAITS_SKU, KOI_PACK_1_SKU, "koipond_gyro_sensor",
            "koipond_fish_school"};

    private static IABManager instance;

    private final Context context = KoiPondApplication.getContext();

    /**
     * Holds listeners until they are removed; a rebuilt instance does not carry them over.
     */
    private final List<OnItemPurchasedListener> listeners = new ArrayList<OnItemPurchasedListener>();

    public static IABManager getInstance() {
        if (instance == null || instance.context != KoiPondApplication.getContext()) {
            instance = new IABManager();
        }
        return instance;
    }

    public void addListener(OnItemPurchasedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnItemPurchasedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the billing service which items the user owns and marks those purchased.
     */
    public void syncFromIABServer() {
        // A new billing helper is made for each sync.
        final IabHelper helper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // When setup fails, nothing further happens and the stored statuses stay as they
                // are.
                if (result.isSuccess()) {
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // A failed query also leaves every stored status unchanged.
                            if (result.isFailure()) {
                                return;
                            }
                            for (String sku : SKUS) {
                                // The sync only marks items purchased; an item missing from the
                                // inventory keeps its stored status. Items that are already
                                // purchased are skipped, so their listeners are not called again.
                                if (inventory.hasPurchase(sku) && !isItemPurchased(sku)) {
                                    setItemPurchaseStatus(sku, true);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isItemPurchased(String sku) {
        // A SKU that was never written reads false.
        return Settings.getBooleanValue(context, sku);
    }

    public void setItemPurchaseStatus(String sku, boolean purchased) {
        Settings.writeBooleanValue(context, sku, purchased);
        // Iterates over a copy, so a listener may remove itself during the callback without
        // breaking the loop.
        for (OnItemPurchasedListener listener : new ArrayList<OnItemPurchasedListener>(listeners)) {
            listener.onItemPurchased(sku);
        }
    }

    public boolean isCustomBgPurchased() {
        return isItemPurchased(CUSTOM_BG_SKU);
    }

    public boolean isBaitsPurchased() {
        return isItemPurchased(BAITS_SKU);
    }

    /** The koi pack also unlocks the locked themes. */
    public boolean isThemePack1Purchased() {
        return isItemPurchased(KOI_PACK_1_SKU);
    }
}
