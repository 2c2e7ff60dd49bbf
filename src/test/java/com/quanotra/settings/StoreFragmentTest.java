/*
 * Tests the store screen and the billing flow it drives, with IabHelper's test switch choosing
 * whether billing answers as unpaid or paid. The grid's items, prices and buy buttons are checked
 * against the SKU list and string resources, a purchase reported to IABManager must show as
 * purchased, and bought baits must be usable while the count stays zero. The last test follows a
 * bought custom background from the new preferences through picking an image, cropping it into the
 * files dir and showing a thumbnail on the main screen.
 */
package com.quanotra.settings;

import static com.quanotra.settings.SettingsTestSupport.clickPreference;
import static com.quanotra.settings.SettingsTestSupport.idle;
import static com.quanotra.settings.SettingsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.billing.IabHelper;
import com.quanotra.ladybug.R;
import com.quanotra.models.BaitsManager;
import com.quanotra.waterpond.PreferencesManager;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    /**
     * Grid positions follow this order: position 1 is baits and position 3 is the gyro sensor, as
     * the tests use them.
     */
    private static final String[] SKUS = {"koipond_custom_bg", "koipond_baits", "koipond_koi_pack_1",
            "koipond_gyro_sensor", "koipond_fish_school"};

    @After
    public void unpaid() {
        // The paid switch is static, so it is turned off after each test to keep the next one
        // unpaid.
        IabHelper.setPaysForTest(false);
    }

    private static GridView openStore(KoiPondSettings settings) {
        clickPreference(settings, R.string.pref_key_upgrades_store);
        return (GridView) settings.storeFragment.getView().findViewById(R.id.items_gridview);
    }

    private static Button buyButton(GridView grid, int position) {
        // The price button is also the buy button; each call builds a fresh item view through the
        // adapter.
        return (Button) grid.getAdapter().getView(position, null, grid).findViewById(R.id.itemPrice);
    }

    @Test
    public void storeShowsItsItemsAndTheUnpaidAnswerLeavesThemLocked() {
        KoiPondSettings settings = openSettings();
        GridView grid = openStore(settings);
        assertEquals(SKUS.length, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertTrue(item instanceof BorderRelativeLayout);
        StoreImageView preview = (StoreImageView) item.findViewById(R.id.itemPreviewImage);
        assertNotNull(preview.getDrawable());
        String[] info = settings.getResources().getStringArray(R.array.custom_bg_pack);
        assertEquals(info[0], ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals(info[1], ((TextView) item.findViewById(R.id.itemSummary)).getText().toString());
        // Title, summary and price come from the first three entries of the item's string array,
        // the price with a "$ " prefix.
        assertEquals("$ " + info[2], buyButton(grid, 0).getText().toString());

        for (int i = 0; i < SKUS.length; i++) {
            buyButton(grid, i).performClick();
            // Without payment every buy shows this toast and the item stays unbought.
            assertEquals("Billing is not available on this device.", ShadowToast.getTextOfLatestToast());
            assertFalse(IABManager.getInstance().isItemPurchased(SKUS[i]));
        }
        // With no baits and no bait purchase, using a bait fails.
        assertFalse(BaitsManager.getInstance().useBait());
    }

    @Test
    public void reportedPurchaseShowsPurchasedAndPaidBaitsAreInfinite() {
        KoiPondSettings settings = openSettings();
        GridView grid = openStore(settings);
        // Set after the grid is open; buyButton builds a new view, so it reflects the new status.
        IABManager.getInstance().setItemPurchaseStatus("koipond_gyro_sensor", true);
        Button gyro = buyButton(grid, 3);
        assertEquals(settings.getString(R.string.purchased), gyro.getText().toString());
        // A purchased item's button is expected to have no click listener.
        assertFalse(gyro.hasOnClickListeners());

        IabHelper.setPaysForTest(true);
        buyButton(grid, 1).performClick();
        assertTrue(IABManager.getInstance().isBaitsPurchased());
        assertTrue(BaitsManager.getInstance().useBait());
        // Paid baits can be used while the count stays at zero.
        assertEquals(0, BaitsManager.getInstance().getBaitsNum());
    }

    @Test
    public void ownedCustomBackgroundIsPickedCroppedAndShown() throws Exception {
        KoiPondSettings settings = openSettings();
        String pickerKey = settings.getString(R.string.pref_key_themes_bg_custom_imagepicker);
        // Neither custom background preference shows before the purchase.
        assertEquals(null, settings.mainFragment.findPreference(pickerKey));
        assertEquals(null, settings.mainFragment.findPreference(settings.getString(R.string.pref_key_themes_bg_custom_iab)));

        IABManager.getInstance().setItemPurchaseStatus("koipond_custom_bg", true);
        // Running the looper lets the screen add the two preferences after the purchase is
        // reported.
        idle();
        ImagePickerPreference picker = (ImagePickerPreference) settings.mainFragment.findPreference(pickerKey);
        clickPreference(settings, R.string.pref_key_themes_bg_custom_iab);
        assertTrue(PreferencesManager.getInstance().bgUseCustomBoolean);
        clickPreference(settings, R.string.pref_key_themes_bg_custom_imagepicker);
        // The picker asks for content through ACTION_GET_CONTENT and waits for a result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Intent picked = new Intent().setData(Uri.parse("content://media/picked.png"));
        // Delivering the picked image must start the crop activity as the next step.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File output = new File(settings.getFilesDir(), "koipond_custom_bg.png");
        // The crop is expected to write into koipond_custom_bg.png in the files dir.
        assertEquals(Uri.fromFile(output), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A real 64 by 64 PNG is written so the thumbnail has an image to load.
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue(PreferencesManager.getInstance().customBgLoaded);
        ListView list = (ListView) settings.mainFragment.getView().findViewById(android.R.id.list);
        // The picker's row is found by identity and built fresh through the adapter to read its
        // thumbnail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == picker) {
                View row = list.getAdapter().getView(i, null, list);
                assertNotNull(((ImageView) row.findViewById(R.id.bg_thumbnail)).getDrawable());
                return;
            }
        }
        throw new AssertionError("the picker is not shown");
    }
}
