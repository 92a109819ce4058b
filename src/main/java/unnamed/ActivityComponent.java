package unnamed;

import com.obvono.learningtools.ui.activity.RecommendActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.dialog.SendFeedbackDialog;

/** Injects one screen with the services of the {@link AppComponent}. */
public class ActivityComponent {
    public final AppComponent app;
    public final ActivityModule module;

    public ActivityComponent(AppComponent app, ActivityModule module) {
        this.app = app;
        this.module = module;
    }

    public void inject(VTActivity activity) {
        activity.sessionInfo = app.sessionInfo();
        activity.sessionFactory = app.sessionFactory();
        activity.screenTracker = app.screenTracker();
    }

    public void inject(SendFeedbackDialog dialog) {
        dialog.subjectsLoader = new SubjectService(app.apiClient, app.eventBus);
        dialog.feedbackService = new FeedbackService(app.apiClient);
        dialog.eventBus = app.eventBus;
    }

    // drawer
    public void inject(RecommendActivity activity) {
        activity.recommendHelper = app.recommendHelper();
        activity.eventBus = app.eventBus;
    }
}
