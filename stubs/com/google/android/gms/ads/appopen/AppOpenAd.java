package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's app-open ad (the network is not rebuilt here): a load answers at
 * once with a placeholder ad, with no ad unit and no network, and showing it lays a solid panel
 * with the word "Ad" and a Close button over the activity.
 */
public class AppOpenAd {

    public interface LoadCallback {
        void onAdLoaded(AppOpenAd ad);
    }

    public static void load(Context context, LoadCallback callback) {
        // Calls back at once on the caller's thread and never fails, unlike the real
        // AppOpenAd.load, which fetches an ad over the network and can report a failure.
        callback.onAdLoaded(new AppOpenAd());
    }

    /** Shows the placeholder over the activity; onDismissed runs when it is closed. */
    public void show(Activity activity, Runnable onDismissed) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.rgb(0x28, 0x35, 0x93));
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            decor.removeView(panel);
            onDismissed.run();
        });
        panel.addView(text);
        panel.addView(close);
        int height = (int) (140 * activity.getResources().getDisplayMetrics().density);
        // Covers only a 140dp strip along the bottom, where the real app-open ad fills the whole
        // screen.
        decor.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }
}
