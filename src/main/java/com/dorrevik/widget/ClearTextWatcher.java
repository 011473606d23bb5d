package com.dorrevik.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows a field's clear button while the field holds text; the button empties the field and then
 * runs the given listener.
 */
public class ClearTextWatcher implements TextWatcher {
    private final View clearButton;

    public ClearTextWatcher(final EditText field, View clearButton, final View.OnClickListener onClear) {
        this.clearButton = clearButton;
        clearButton.setVisibility(field.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                field.setText("");
                if (onClear != null) {
                    onClear.onClick(v);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
