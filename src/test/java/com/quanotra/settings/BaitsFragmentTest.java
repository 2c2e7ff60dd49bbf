/*
 * Drives the baits screen of the settings activity under Robolectric and checks both what it shows
 * and what the BaitsManager singleton holds. Each test opens the settings, either with the baits
 * hint dialog or plainly, then clicks dialog items, the play button or the banner, and runs the
 * main looper before reading views. The play test covers one award of three baits and then the
 * fifteen-minute cooldown, which it ends by moving the stored award time back.
 */
package com.quanotra.settings;

import static com.quanotra.settings.SettingsTestSupport.idle;
import static com.quanotra.settings.SettingsTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.ladybug.R;
import com.quanotra.models.BaitsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaitsFragmentTest {

    /**
     * Passing BAITS_HINT as INITIAL_STATUS makes the activity open with the hint dialog that the
     * tests then read through ShadowDialog.
     */
    private static KoiPondSettings openWithBaitsHint() {
        Intent intent = new Intent().putExtra("INITIAL_STATUS", KoiPondSettings.BAITS_HINT);
        KoiPondSettings settings = Robolectric.buildActivity(KoiPondSettings.class, intent).setup().get();
        // Runs the posted work, such as the dialog and any fragment transaction, so callers see a
        // settled screen.
        idle();
        return settings;
    }

    /**
     * Waits for the fragment's once-a-second timer to post its tick, then runs it and the
     * animations that follow on the main looper.
     */
    private static void tick() throws InterruptedException {
        // Real sleep on the wall clock: 1100 ms gives 100 ms of slack over the one-second period,
        // so at least one tick has been posted before the looper is advanced.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void baitsHintLeadsToTheStoreOrToEarningBaits() {
        KoiPondSettings settings = openWithBaitsHint();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buy_baits_item).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The fragment in android.R.id.content is the one on screen, so this proves the store
        // replaced the dialog's host screen.
        assertSame(settings.storeFragment, settings.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // A second activity; getLatestDialog now returns its new hint dialog, not the one closed
        // above.
        settings = openWithBaitsHint();
        ShadowDialog.getLatestDialog().findViewById(R.id.earn_baits_item).performClick();
        idle();
        assertSame(settings.baitsFragment, settings.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void playAwardsFewBaitsThenWaitsFifteenMinutes() throws Exception {
        KoiPondSettings settings = openWithBaitsHint();
        ShadowDialog.getLatestDialog().findViewById(R.id.earn_baits_item).performClick();
        idle();
        View screen = settings.baitsFragment.getView();
        // No baits are expected before the first play.
        assertEquals("0", text(screen, R.id.baits_count));

        screen.findViewById(R.id.play_button).performClick();
        // The loading area shows at once, before any timer tick has run.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_area).getVisibility());
        tick();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.baits_award_area).getVisibility());
        // The award text, the count on screen and the stored count must all agree on three baits.
        assertEquals("3", text(screen, R.id.baits_award_count));
        assertEquals("3", text(screen, R.id.baits_count));
        assertEquals(3, BaitsManager.getInstance().getBaitsNum());

        settings.onBackPressed();
        // Leaving and reopening the screen checks that the cooldown comes from stored state, not
        // from the old view.
        settings.switchFragment(settings.mainFragment, settings.baitsFragment);
        idle();
        // The view is fetched again because reopening may give the fragment a new one.
        screen = settings.baitsFragment.getView();
        assertFalse(screen.findViewById(R.id.play_button).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wait).getVisibility());
        // The hint text is followed by the time left as minutes and seconds; a few seconds after
        // the award, 15:00 less, say, 3 s gives 14:57, which the pattern 14:4x or 14:5x accepts.
        assertTrue(text(screen, R.id.wait).matches(settings.getString(R.string.wait_hint) + "14:[45]\\d"));

        // The cooldown ends once the stored award time is 15 minutes old.
        BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis() - 15 * 60 * 1000);
        // One more tick lets the timer read the moved timestamp and end the cooldown.
        tick();
        assertTrue(screen.findViewById(R.id.play_button).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.wait).getVisibility());
    }

    @Test
    public void bannerClickAwardsTheBonusAndHidesTheBanner() {
        KoiPondSettings settings = openSettings();
        settings.switchFragment(settings.mainFragment, settings.baitsFragment);
        idle();
        // The banner is the first child of its container.
        View banner = ((ViewGroup) settings.baitsFragment.getView().findViewById(R.id.banner_container)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();

        // One banner click is expected to leave five baits stored and hide the banner.
        assertEquals(5, BaitsManager.getInstance().getBaitsNum());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        settings.onBackPressed();
        settings.switchFragment(settings.mainFragment, settings.baitsFragment);
        idle();
        // After reopening, the banner stays hidden, so the bonus is not offered twice.
        banner = ((ViewGroup) settings.baitsFragment.getView().findViewById(R.id.banner_container)).getChildAt(0);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
