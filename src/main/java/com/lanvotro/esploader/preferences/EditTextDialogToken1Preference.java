/*
 * Edits a token string: the dialog shows a label and a text field prefilled from
 * PreferenceHelper.getToken1. On a positive close the text goes to the change listener and, if
 * accepted, is saved through PreferenceHelper.setToken1.
 */
package com.lanvotro.esploader.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextDialogToken1Preference extends DialogPreference {
    private final LinearLayout layout = new LinearLayout(getContext());
    private TextView textView = new TextView(getContext());
    /**
     * Replaced by a new EditText each time onCreateDialogView runs, so onDialogClosed reads the
     * field of the most recently built dialog.
     */
    private EditText editText = new EditText(getContext());

    public EditTextDialogToken1Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        editText = new EditText(getContext());
        textView = new TextView(getContext());
        editText.setLayoutParams(params);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.LTGRAY);
        textView.setTextSize(13);
        textView.setText(": this text will replace the String \"$your_tokn_maximum_32_characters\" in Sketch");
        // The field starts with the stored token, so closing with OK unchanged saves the same
        // value again.
        editText.setText(PreferenceHelper.getToken1(getContext()));

        FrameLayout frameLayout = new FrameLayout(getContext());
        layout.addView(textView);
        layout.addView(editText);
        frameLayout.addView(layout);

        return frameLayout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel stores nothing; OK stores the text only if the change listener accepts it.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            String value = editText.getText().toString();
            if (callChangeListener(value)) {
                PreferenceHelper.setToken1(getContext(), value);
            }
        }
    }
}
