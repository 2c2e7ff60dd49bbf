package com.quanotra.ladybug;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the singletons that have none of their own.
 */
public class KoiPondApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
