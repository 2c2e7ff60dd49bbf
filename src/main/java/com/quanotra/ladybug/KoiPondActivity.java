/*
 * Launcher activity that asks the system to preview the pond wallpaper service directly, then
 * finishes. Below API 16, or if nothing handles that request, it shows a hint layout instead,
 * whose button opens the generic live wallpaper chooser, shows a centered toast naming the app,
 * and finishes.
 */
package com.quanotra.ladybug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

@SuppressLint("InlinedApi")
public class KoiPondActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean needHint = true;
        // The change-live-wallpaper action and its component extra exist only from API 16, so
        // older devices go straight to the hint.
        if(Build.VERSION.SDK_INT >= 16) {
            try {
                Intent i = new Intent();
                i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, KoiPondService.class));
                startActivity(i);
                // Reached only if startActivity returns, so an ActivityNotFoundException leaves
                // the hint path selected.
                needHint = false;
            } catch (ActivityNotFoundException e) {
            }
        }
        if(needHint) {
            showHintDialog();
        } else {
            finish();
        }
    }

    private void showHintDialog() {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.main);
        getWindow().setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

        Button selectWallpaperButton = (Button)findViewById(R.id.selectWallpaperButton);
        selectWallpaperButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                try {
                    startActivity(intent);
                    Toast toast = Toast.makeText(KoiPondActivity.this,
                            getResources().getString(R.string.wallpaper_choosing_hint) + " \"" + getResources().getString(R.string.app_name) + "\"",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Runs only when the chooser started; if none exists the exception is
                    // swallowed and the hint stays on screen.
                    finish();
                } catch (ActivityNotFoundException e) {
                }
            }
        });

    }


}
