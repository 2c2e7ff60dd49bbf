package com.quanotra.ladybug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quanotra.settings.KoiPondSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start under Robolectric: opens the launcher activity and the settings as
 * the wallpaper picker does, then each settings screen, and saves a PNG of each under target/.
 * Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without a live wallpaper preview on this host, the launcher shows its hint screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        save(Robolectric.buildActivity(KoiPondActivity.class).setup().get(), "launch");

        KoiPondSettings settings = Robolectric.buildActivity(KoiPondSettings.class).setup().get();
        save(settings, "settings");
        Fragment[] screens = {settings.themesFragment, settings.koiFragment, settings.storeFragment, settings.baitsFragment};
        String[] names = {"themes", "koi", "store", "baits"};
        for (int i = 0; i < screens.length; i++) {
            settings.switchFragment(settings.mainFragment, screens[i]);
            save(settings, names[i]);
            settings.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
