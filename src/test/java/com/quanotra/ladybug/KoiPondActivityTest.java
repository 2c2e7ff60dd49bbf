/*
 * Checks what KoiPondActivity does at launch. When starting an activity succeeds, it asks to
 * preview this wallpaper's service and finishes. When activity starts are checked and nothing
 * handles the preview, it stays open with a button. A click stays open while no live-wallpaper
 * chooser exists, and once one is registered, a click opens it, shows a toast naming the app and
 * finishes.
 */
package com.quanotra.ladybug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KoiPondActivityTest {

    @Test
    public void launchOpensPreviewOfTheWallpaperAndFinishes() {
        // Only create runs, and Robolectric does not check activity starts here, so the preview
        // request counts as started.
        KoiPondActivity activity = Robolectric.buildActivity(KoiPondActivity.class).create().get();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview names the service class as the live wallpaper to show.
        ComponentName component = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(KoiPondService.class.getName(), component.getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPreviewTheHintShowsAndItsButtonOpensTheChooser() {
        Application app = RuntimeEnvironment.getApplication();
        // With checking on, only intents that a registered activity can handle start, so the
        // preview request fails.
        shadowOf(app).checkActivities(true);
        KoiPondActivity activity = Robolectric.buildActivity(KoiPondActivity.class).setup().get();
        activity.findViewById(R.id.selectWallpaperButton).performClick();
        // No chooser is registered yet, so the first click leaves the activity open.
        assertFalse(activity.isFinishing());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("chooser", "Chooser"));
        IntentFilter chooser = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        // An implicit intent resolves only to filters that carry the default category, so the
        // filter includes it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("chooser", "Chooser"), chooser);
        activity.findViewById(R.id.selectWallpaperButton).performClick();

        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivity().getAction());
        // The expected toast is the hint, a space, and the app name in double quotes.
        assertEquals(activity.getString(R.string.wallpaper_choosing_hint) + " \"" + activity.getString(R.string.app_name)
                + "\"", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
