/*
 * Subscribes itself to the given EventBus in its constructor and handles three prompt events on
 * the main thread. Each handler stores a choice string in AppPreferences and finishes the activity
 * carried by the event.
 */
package unnamed;

import com.obvono.learningtools.ui.activity.RecommendActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the answers of the recommend prompt: records the choice and ends the prompt.
 */
public class RecommendHelper {
    private final AppPreferences preferences;

    public RecommendHelper(AppPreferences preferences, EventBus eventBus) {
        this.preferences = preferences;
        eventBus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.RecommendScoreChosenEvent event) {
        // A score is stored as "score:" followed by the number, so a score of 9 is stored as
        // "score:9".
        preferences.setRecommendChoice("score:" + event.score);
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.RecommendNotNowEvent event) {
        preferences.setRecommendChoice("not_now");
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.RecommendNeverEvent event) {
        preferences.setRecommendChoice("never");
        event.activity.finish();
    }
}
