package com.pelsara.snap;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own (file paths, caches).
 */
public class SnapApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getAppContext() {
        return sContext;
    }
}
