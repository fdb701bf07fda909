package com.lanvotro.esploader;

import android.app.Application;

/**
 * Application subclass whose onCreate starts the app-open ad manager.
 */
public class App extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }

}
