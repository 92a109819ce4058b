/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/** A text field with a clear control at its end, shown while it holds text; tapping it empties the field. */
public class EditTextClear extends AppCompatEditText {
    private final Drawable clearIcon;

    @SuppressLint("ClickableViewAccessibility")
    public EditTextClear(Context context) {
        super(context);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        setOnTouchListener((view, event) -> {
            Drawable end = getCompoundDrawablesRelative()[2];
            if (end != null && event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() >= getWidth() - getPaddingEnd() - end.getIntrinsicWidth()) {
                setText("");
                return true;
            }
            return false;
        });
    }

    private void updateClearIcon() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, length() > 0 ? clearIcon : null, null);
    }
}
