/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvono.learningtools.mcat.R;

/** A text field that checks its own text: a minimum length and, if asked, an e-mail address. */
public class EditTextValidate extends AppCompatEditText {
    private int minLength;
    private boolean checkEmail;
    private String toolTip;

    public EditTextValidate(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkEmail = (getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // the rules a layout sets (validateMinLength, validateToolTip)
        TypedArray rules = context.obtainStyledAttributes(attrs, R.styleable.EditTextValidate);
        minLength = rules.getInt(R.styleable.EditTextValidate_validateMinLength, 0);
        toolTip = rules.getString(R.styleable.EditTextValidate_validateToolTip);
        rules.recycle();
    }

    public void setMinLength(int length) {
        minLength = length;
    }

    public void setCheckEmail(boolean check) {
        checkEmail = check;
    }

    public void setToolTip(String text) {
        toolTip = text;
        setHint(text);
    }

    /** Whether the text passes; if not, the field shows its tooltip as the error. */
    public boolean isValid() {
        String text = getText() == null ? "" : getText().toString().trim();
        boolean valid = text.length() >= minLength
                && (!checkEmail || Patterns.EMAIL_ADDRESS.matcher(text).matches());
        setError(valid || toolTip == null ? null : toolTip);
        return valid;
    }
}
