package com.telnodor.Vacuum;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs without one, such as notifications built on
 * server threads.
 */
public class InstashareApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
