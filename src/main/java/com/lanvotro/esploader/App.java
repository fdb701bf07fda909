package com.lanvotro.esploader;

import android.app.Application;

/**
 * Application subclass whose onCreate only calls through to the framework.
 */
public class App extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
