/*
 * Runs the live wallpaper's draw loop and turns touches into koi feeding. Each engine draws one
 * frame through its BaitsRenderer, then reposts itself on its Handler for as long as it is
 * visible, with a delay scaled by the power-saver setting. Visibility changes and destruction
 * cancel the pending post, so at most one loop is queued. A touch goes through
 * PreferencesManager's feeding flag and BaitsManager's bait count, and either adds a bait to the
 * renderer or opens the settings on the baits hint.
 */
package com.quanotra.ladybug;

import android.content.Intent;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanotra.baits.BaitsRenderer;
import com.quanotra.models.BaitsManager;
import com.quanotra.settings.KoiPondSettings;
import com.quanotra.waterpond.PreferencesManager;

/**
 * The live wallpaper. Its engine renders the baits while visible, and a touch feeds the koi.
 */
public class KoiPondService extends WallpaperService {

    /** Frame time at power-saver level "1"; each level above it adds one more. */
    private static final long FRAME_MS = 1000 / 60;

    @Override
    public Engine onCreateEngine() {
        // Each call gives a new engine with its own handler, renderer and visibility flag.
        return new KoiPondEngine();
    }

    class KoiPondEngine extends Engine {

        /**
         * Created with the engine, so the posts run on the looper of the thread that builds the
         * engine.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Set only in onCreate, so drawing and touch handling need onCreate to have run first.
         */
        BaitsRenderer baitsRenderer;
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            baitsRenderer = new BaitsRenderer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            // Drops a queued frame so the loop does not run past destruction.
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Clears any queued frame first; otherwise showing the wallpaper again would start a
            // second loop beside the one already posted.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Only a first finger or a further finger going down feeds; moves and lifts are
            // ignored, as is every touch while feeding is off.
            if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN)
                    || !PreferencesManager.getInstance().feedKoi) {
                return;
            }
            // The action index picks the pointer that just went down, which may not be pointer 0
            // on a multi-touch event.
            int index = event.getActionIndex();
            // useBait takes one bait, or none with infinite baits, before the renderer is told to
            // add it.
            if (BaitsManager.getInstance().useBait()) {
                baitsRenderer.addBait((int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
            } else {
                Intent intent = new Intent(KoiPondService.this, KoiPondSettings.class);
                // Starting an activity from the service's context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INITIAL_STATUS", KoiPondSettings.BAITS_HINT);
                startActivity(intent);
            }
        }

        private void drawFrame() {
            baitsRenderer.render();
            // Rendering happens on every call, but the next frame is posted only while visible,
            // which is how hiding ends the loop.
            if (visible) {
                // The level is parsed on each frame; a level that is not a number throws here.
                // FRAME_MS is 1000 / 60 = 16 by integer division, so level "2" gives 32 ms.
                long power = Long.parseLong(PreferencesManager.getInstance().powerSaver);
                handler.postDelayed(drawRunner, FRAME_MS * power);
            }
        }
    }
}
