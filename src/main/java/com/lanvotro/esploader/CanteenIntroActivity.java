/*
 * Builds its whole screen in code: one padded TextView holding the intro string at 18sp, with no
 * layout file.
 */
package com.lanvotro.esploader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The intro that the settings screen's menu opens: what the settings are for. Back leaves it.
 */
public class CanteenIntroActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        textView.setTextSize(18);
        textView.setText(R.string.intro_text);
        setContentView(textView);
    }
}
