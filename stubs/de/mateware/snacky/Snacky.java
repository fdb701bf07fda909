/*
 * Builds a Material Snackbar on the activity's content view, then applies the stored background
 * colour to its view and shows the icon left of the text.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Stand-in for the Snacky library (not served here): the builder calls that this app makes,
 * handed on to Material's Snackbar (text, background colour, icon, duration).
 */
public class Snacky {
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private int backgroundColor;
        private CharSequence text;
        private int duration;
        private int icon;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Snackbar build() {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
            View view = snackbar.getView();
            view.setBackgroundColor(backgroundColor);
            TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(16);
            return snackbar;
        }
    }
}
