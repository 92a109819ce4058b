/*
 * Asks how likely the user is to recommend the app and collects one of three answers: a score,
 * "not now" or "never". For each answer it logs analytics, except for "never", and posts a
 * matching event on the EventBus that carries this activity. None of the answer handlers calls
 * finish, so closing the screen is left to whatever receives the event. Back behaves like the Not
 * now button, and Up is logged and then passed to the base class.
 */
package com.obvono.learningtools.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import androidx.core.content.ContextCompat;
import unnamed.ErrorLogger;
import org.greenrobot.eventbus.EventBus;
import javax.inject.Inject;
import unnamed.RecommendEvent;
import unnamed.RecommendHelper;
import unnamed.StringUtils;

public class RecommendActivity extends VTActivity {

    @Inject
    public RecommendHelper recommendHelper;

    @Inject
    public EventBus eventBus;

    @BindView(R.id.label_recommend) public TextView recommendLabelTextView;

    @Override
    public void onCreate(Bundle savedState) {
        setScreen( AnalyticsKeys.Screen.Recommend );
        super.onCreate(savedState);
        setContentView(R.layout.activity_recommend);

        // Injection fills recommendHelper and eventBus; the click handlers need eventBus to post
        // their events.
        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this)).inject(this);
        ButterKnife.bind(this);

        // %1$s and %2$s in the format string are each replaced by a literal label, styled bold
        // italic and coloured NavBarTint.
        final SpannableString likelyMessage = StringUtils.formatSpans( getString( R.string.format_label_likely_recommend ),
                new StringUtils.FormatArg("%1$s",
                        getString(R.string.label_literal_recommend),
                        new StyleSpan(Typeface.BOLD_ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint))),
                new StringUtils.FormatArg("%2$s",
                        getString(R.string.label_literal_varsity_tutors),
                        new StyleSpan(Typeface.BOLD_ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint)))
        );

        recommendLabelTextView.setText(likelyMessage);

        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setHomeButtonEnabled( true );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Nothing is inflated into the menu.
        return false;
    }

    @Override
    public void onBackPressed(){
        // super is not called, so Back does not close the screen. It logs "Back Button" and posts
        // the same event as Not now.
        analytics.logEvent(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.Recommend)
                .setAction(AnalyticsKeys.Action.Selected)
                .setResult(AnalyticsKeys.Result.Cancelled)
                .putString(AnalyticsKeys.Key.Value,"Back Button")
                .build());
        eventBus.post(new RecommendNotNowEvent(this));
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch ( item.getItemId() ) {
            // There is no break, so after logging, the home item falls through to the base class
            // handling.
            case android.R.id.home:
                analytics.logEvent(new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.Recommend)
                        .setAction(AnalyticsKeys.Action.Selected)
                        .setResult(AnalyticsKeys.Result.Cancelled)
                        .putString(AnalyticsKeys.Key.Value,"Home Button")
                        .build());
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @OnClick(R.id.button_not_now)
    public void onNotNowClicked(){
        analytics.logEvent(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.Recommend)
                .setAction(AnalyticsKeys.Action.Selected)
                .setResult(AnalyticsKeys.Result.Cancelled)
                .putString(AnalyticsKeys.Key.Value,"Not Now Button")
                .build());
        eventBus.post(new RecommendNotNowEvent(this));
    }

    @OnClick(R.id.button_never)
    public void onNeverClicked(){
        // Posts without logging analytics, unlike the other answers.
        eventBus.post(new RecommendNeverEvent(this));
    }

    @OnClick(R.id.button_10)
    public void onNumberClicked(View v) {
        // The score is the clicked button's label parsed as an integer; for example, the label
        // "10" gives 10. The label must hold an integer.
        int score = Integer.parseInt(((TextView) v).getText().toString());
        analytics.logEvent(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.Recommend)
                .setAction(AnalyticsKeys.Action.Selected)
                .setResult(AnalyticsKeys.Result.Success)
                .putInt(AnalyticsKeys.Key.Value,score )
                .build());
        ErrorLogger.d("about to post RecommendScoreChosenEvent");
        eventBus.post(new RecommendScoreChosenEvent(this, score));
    }


    /**
     * Posted when a score is chosen.
     */
    public class RecommendScoreChosenEvent extends RecommendEvent {
        public RecommendActivity activity;
        public int score;

        public RecommendScoreChosenEvent(RecommendActivity activity, int score) {
            this.activity = activity;
            this.score = score;
        }
    }

    /**
     * Posted by both the Back key and the Not now button.
     */
    public class RecommendNotNowEvent extends RecommendEvent{
        public RecommendActivity activity;

        public RecommendNotNowEvent(RecommendActivity activity){
            this.activity = activity;
        }
    }

    /**
     * Posted only by the Never button.
     */
    public class RecommendNeverEvent extends RecommendEvent{
        public RecommendActivity activity;

        public RecommendNeverEvent(RecommendActivity activity){
            this.activity = activity;
        }
    }
}
