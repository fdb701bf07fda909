/*
 * Starts the app inside Robolectric the way the system would, and lends that start to other tests.
 * launch creates each manifest provider before any activity, then resolves the launcher intent to
 * its activity class and brings it up. The start test lists each preference row's title and
 * summary under the toolbar title, then draws the window into a bitmap and saves it as a PNG.
 */
package com.lanvotro.esploader;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host here. This does the host's part: it starts the manifest's
 * providers, as Android does at process start, then the launcher activity, prints the screen and
 * writes it to target/screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Starts the app as the launcher does and returns its launcher activity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo[] providers = packageManager.getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Each provider class is loaded by name and registered under its authority, so its
            // onCreate has run before the activity starts, as at process start.
            Robolectric.setupContentProvider(
                    (Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent names its activity component, so the class is loaded by name and
        // this code never refers to the activity type directly.
        Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, leaving the activity laid out
        // on screen.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void start() throws Exception {
        // The cast assumes the launcher activity is a PreferenceActivity, which supplies the list
        // of rows read below.
        PreferenceActivity activity = (PreferenceActivity) launch().get();
        // Runs queued main-looper tasks so the screen has settled before it is read.
        shadowOf(activity.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        System.out.println("== " + toolbar.getTitle());
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            System.out.println(preference.getTitle() + ": " + preference.getSummary());
        }
        View decor = activity.getWindow().getDecorView();
        // Native graphics mode makes drawing produce real pixels; the decor view has a size only
        // because setup made it visible and laid it out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there, as it does in a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
