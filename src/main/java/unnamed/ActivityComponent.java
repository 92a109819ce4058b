package unnamed;

import com.obvono.learningtools.ui.activity.FlashcardEditActivity;
import com.obvono.learningtools.ui.activity.FlashcardPracticeActivity;
import com.obvono.learningtools.ui.activity.ImageOverlayActivity;
import com.obvono.learningtools.ui.activity.RecommendActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.dialog.SendFeedbackDialog;
import com.obvono.learningtools.ui.fragment.FindTutorFragment;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;
import com.obvono.learningtools.ui.fragment.SelectSubjectFragment;
import com.obvono.learningtools.ui.fragment.TutorDetailsFragment;
import com.obvono.learningtools.ui.fragment.TutorListFragment;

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

    // maker
    public void inject(FlashcardEditActivity activity) {
        activity.cardService = app.problemService();
        activity.flashcardService = app.imageLoader();
    }

    public void inject(FlashcardPracticeActivity activity) {
        activity.flashcardService = app.problemService();
        activity.imageLoader = app.imageLoader();
    }
    // ---- Tutors area ----
    public void inject(FindTutorFragment fragment) {
        fragment.subjectRepository = app.subjectRepository();
        fragment.userPrefs = app.appPreferences();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(SelectSubjectFragment fragment) {
        fragment.subjectDataSource = app.subjectRepository();
    }

    public void inject(TutorListFragment fragment) {
        fragment.tutorLoader = app.tutorLoader();
        fragment.registrar = app.eventBus;
        fragment.helper = new ProgressHelper();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(TutorDetailsFragment fragment) {
        fragment.tutorService = new TutorService();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(ImageOverlayActivity activity) {
        activity.imageLoader = app.imageLoader();
    }
    // ---- end of tutors area ----
    // drawer
    public void inject(RecommendActivity activity) {
        activity.recommendHelper = app.recommendHelper();
        activity.eventBus = app.eventBus;
    }
    // ---- ptf: the test screen ----
    public void inject(PracticeTestFragment fragment) {
        fragment.problemDataSync = app.problemDataSync();
        fragment.testLoader = app.testLoader();
        fragment.resultsSubmitter = app.resultsService();
        fragment.executor = app.eventBus;
    }
    // ---- end of ptf ----
}
