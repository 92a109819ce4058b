/*
 * A prompt screen offering to create a free account. Opening it resets the app usage count and
 * sets the skip flag for the prompt, then fills the heading by styling part of its text. Each of
 * the two buttons records an analytics event for the UpgradeAccount screen and then closes the
 * activity. Only the create button sets RESULT_OK, so the caller can tell which button was chosen.
 */
package com.obvono.learningtools.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import unnamed.AnalyticsKeys;
import androidx.core.content.ContextCompat;
import unnamed.StringUtils;

public class CreateAccountActivity extends VTActivity {

    @OnClick(R.id.button_create_account)
    public void createAccountClicked() {
        // The event is tracked before the activity finishes, so it is recorded even though the
        // screen closes right after.
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.UpgradeAccount)
                .action(AnalyticsKeys.Action.Submit)
                .result(AnalyticsKeys.Result.Success)
                .build());
        // RESULT_OK is only set on this path, so a caller that started this screen for a result
        // can tell it apart from the not-now path.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.button_not_now)
    public void notNowClicked() {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.UpgradeAccount)
                .action(AnalyticsKeys.Action.Submit)
                .result(AnalyticsKeys.Result.Cancelled)
                .build());
        // No setResult here, so the caller receives Android's default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreen(AnalyticsKeys.Screen.UpgradeAccount);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        ButterKnife.bind(this);

        // Opening this screen resets the usage count and sets skipCreateAccountPrompt; the debug "reset
        // upgrade" action turns that flag off again.
        LearningToolsApplication.resetUsageCount();
        LearningToolsApplication.skipCreateAccountPrompt = true;

        // The label_free_account text is the argument for the "%s" placeholder in
        // label_create_free, and it gets italic and PromoterAccent colour spans.
        SpannableString spannable = StringUtils.formatSpans(getString(R.string.label_create_free),
                new StringUtils.FormatArg("%s", getString(R.string.label_free_account),
                        new StyleSpan(Typeface.ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.PromoterAccent))));

        TextView createFreeAccountText = findViewById(R.id.label_create_free);
        createFreeAccountText.setText(spannable);
    }
}
