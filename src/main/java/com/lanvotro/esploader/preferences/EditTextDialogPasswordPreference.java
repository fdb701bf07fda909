/*
 * Implements a dialog preference for a network password, built like the network-name preference
 * but without the scan controls. Each onCreateDialogView call builds fresh label and field views,
 * fills the field from PreferenceHelper.getSsidPassword, and keeps the views in fields.
 * onDialogClosed reads that field and, after a positive close that the change listener accepts,
 * saves it with PreferenceHelper.setSsidPassword.
 */
package com.lanvotro.esploader.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextDialogPasswordPreference extends DialogPreference {

    private final LinearLayout layout = new LinearLayout(getContext());
    private TextView textView = new TextView(getContext());
    private EditText editText = new EditText(getContext());

    public EditTextDialogPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        // New views are built for each dialog and assigned to the fields, so onDialogClosed reads
        // the field the user just edited.
        editText = new EditText(getContext());
        textView = new TextView(getContext());
        editText.setLayoutParams(params);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.LTGRAY);
        textView.setTextSize(13);
        textView.setText(": this text will replace the String \"$your_pswd_maximum_32_characters\" in Sketch");
        // The text is shown as plain characters; no input type is set on the field.
        editText.setText(PreferenceHelper.getSsidPassword(getContext()));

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
        // Cancel or the negative button leaves the stored password unchanged; only a positive
        // close that the change listener accepts reaches the save.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            String s = editText.getText().toString();
            if (callChangeListener(s)) {
                PreferenceHelper.setSsidPassword(getContext(), s);
            }
        }
    }

}
