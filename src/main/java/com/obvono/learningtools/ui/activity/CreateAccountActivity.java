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
import unnamed.ColorHelper;
import unnamed.SpanFormatter;

public class CreateAccountActivity extends VTActivity {

    @OnClick
    public void createAccountClicked() {
        // Both buttons log the Submit action; only the result tells them apart.
        analytics.logEvent(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.UpgradeAccount)
                .action(AnalyticsKeys.Action.Submit)
                .result(AnalyticsKeys.Result.Success)
                .build());
        // Only this path sets RESULT_OK; "not now" finishes with the default result.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick
    public void notNowClicked() {
        analytics.logEvent(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.UpgradeAccount)
                .action(AnalyticsKeys.Action.Submit)
                .result(AnalyticsKeys.Result.Cancelled)
                .build());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics screen is set before super.onCreate, where the base activity may use it.
        setAnalyticsScreen(AnalyticsKeys.Screen.UpgradeAccount);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        ButterKnife.bind(this);

        // Opening this screen resets the usage count and sets trackingEnabled; the debug "reset
        // upgrade" action turns that flag off again.
        LearningToolsApplication.resetUsageCount();
        LearningToolsApplication.trackingEnabled = true;

        // The "%s" in label_create_free is replaced by the free-account text, drawn in italics and
        // the accent color.
        SpannableString spannable = SpanFormatter.format(getString(R.string.label_create_free),
                new SpanFormatter.Arg("%s", getString(R.string.label_free_account),
                        new StyleSpan(Typeface.ITALIC),
                        new ForegroundColorSpan(ColorHelper.getColor(this, R.color.PromoterAccent))));

        TextView createFreeAccountText = findViewById(R.id.label_create_free);
        createFreeAccountText.setText(spannable);
    }
}
