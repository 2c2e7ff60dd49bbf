/*
 * Drives the wallpaper engine directly on Robolectric's main looper, with a RecordingRenderer
 * swapped in after onCreate. It checks that frames follow the power-saver pace and stop when
 * hidden, that a touch spends a bait and adds it at the touch point, that a touch with no bait
 * opens the settings on the baits hint, that a touch with feeding off does nothing, and that
 * infinite baits are not counted down. Preferences and bait counts are set through the real
 * storage helpers before the engine reads them.
 */
package com.quanotra.ladybug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.quanotra.baits.BaitsRenderer;
import com.quanotra.datareader.SharedPreferenceHelper;
import com.quanotra.models.BaitsManager;
import com.quanotra.settings.KoiPondSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoiPondServiceTest {

    /** Records what the engine hands to the renderer. */
    static class RecordingRenderer extends BaitsRenderer {
        /**
         * Counts render calls, which is how the tests measure the draw loop.
         */
        int frames;
        final List<String> baits = new ArrayList<String>();

        @Override
        public void render() {
            frames++;
        }

        @Override
        public void addBait(int screenX, int screenY, int pointer) {
            // Keeps each bait as "x,y,pointer", so a whole list compares as one string.
            baits.add(screenX + "," + screenY + "," + pointer);
        }
    }

    private KoiPondService service;
    /**
     * JUnit makes a new test object per test, so each test starts with an empty recorder.
     */
    private RecordingRenderer renderer = new RecordingRenderer();

    private KoiPondService.KoiPondEngine startEngine() {
        service = Robolectric.setupService(KoiPondService.class);
        KoiPondService.KoiPondEngine engine = (KoiPondService.KoiPondEngine) service.onCreateEngine();
        // A null surface holder is passed; only the renderer created in onCreate is checked.
        engine.onCreate(null);
        assertNotNull(engine.baitsRenderer);
        // Swapped in after onCreate, because onCreate creates its own renderer.
        engine.baitsRenderer = renderer;
        return engine;
    }

    private static void touch(KoiPondService.KoiPondEngine engine, float x, float y) {
        // A single-pointer down event, so the pointer id is 0 and the action index is 0.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void visibleEngineRendersAtThePowerSaverPaceAndTouchesFeedKoi() {
        // Level "2" makes the delay 16 * 2 = 32 ms.
        SharedPreferenceHelper.getInstance().putString("POWERSAVER", "2");
        // FEW adds 3 baits.
        BaitsManager.getInstance().award(BaitsManager.BaitQuantity.FEW);
        KoiPondService.KoiPondEngine engine = startEngine();

        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32 * 3));
        // One frame is drawn at once on becoming visible, then one each at 32, 64 and 96 ms: four
        // in all.
        assertEquals(4, renderer.frames);
        engine.onVisibilityChanged(false);
        // Hiding removed the queued frame, so a further second adds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, renderer.frames);

        touch(engine, 100, 200);
        assertEquals("[100,200,0]", renderer.baits.toString());
        // The touch spent one of the three baits: 3 - 1 = 2.
        assertEquals(2, BaitsManager.getInstance().getBaitsNum());
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void withoutBaitsATouchOpensTheBaitsHint() {
        // No baits are awarded, so the count is 0 and useBait fails.
        KoiPondService.KoiPondEngine engine = startEngine();
        touch(engine, 10, 10);

        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(KoiPondSettings.class.getName(), intent.getComponent().getClassName());
        // A missing extra would read as the default 0, so this shows the extra was set.
        assertEquals(KoiPondSettings.BAITS_HINT, intent.getIntExtra("INITIAL_STATUS", 0));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(renderer.baits.isEmpty());
    }

    @Test
    public void withFeedingOffATouchDoesNothing() {
        // Stored before the first touch loads PreferencesManager, so the engine sees feeding off.
        SharedPreferenceHelper.getInstance().putBoolean("FEEDKOI", false);
        BaitsManager.getInstance().award(BaitsManager.BaitQuantity.FEW);
        KoiPondService.KoiPondEngine engine = startEngine();
        touch(engine, 10, 10);

        assertTrue(renderer.baits.isEmpty());
        // The touch returns before useBait, so all three baits remain.
        assertEquals(3, BaitsManager.getInstance().getBaitsNum());
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void infiniteBaitsAreNeverUsedUp() {
        BaitsManager.getInstance().setInfiniteBaits();
        KoiPondService.KoiPondEngine engine = startEngine();
        touch(engine, 1, 2);
        touch(engine, 3, 4);

        assertEquals(2, renderer.baits.size());
        // The count was never raised and infinite baits never lower it, so it stays 0.
        assertEquals(0, BaitsManager.getInstance().getBaitsNum());
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
