/*
 * Shows a stored app-open ad over the current activity each time the whole process comes back to
 * the foreground. The activity callbacks keep currentActivity pointing at the activity most
 * recently started or resumed, and clear it when that activity is destroyed; the process ON_START
 * event then shows the ad over it. One ad is held at a time: it is fetched at construction and
 * again when the shown one closes. isShowingAd blocks a second show while the first is up.
 */
package com.lanvotro.esploader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground. The process lifecycle's
 * ON_START reaches {@link #onStart()} through AppOpenManager_LifecycleAdapter. An ad is loaded
 * when this is created and again after the shown one closes.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    /**
     * Set before show and cleared only in the close callback, so a second ON_START while the ad is
     * up returns early.
     */
    private boolean isShowingAd = false;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        // The process lifecycle sends ON_START once when the first activity starts and again after
        // each return from the background, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    private void fetchAd() {
        AppOpenAd.load(application, ad -> appOpenAd = ad);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // With no ad stored yet, or the shown one just closed, this foreground start passes
        // without an ad.
        if (isShowingAd || appOpenAd == null) {
            return;
        }
        isShowingAd = true;
        appOpenAd.show(currentActivity, () -> {
            appOpenAd = null;
            isShowingAd = false;
            fetchAd();
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
