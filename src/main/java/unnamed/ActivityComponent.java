/*
 * Hands each screen or dialog the services it needs by writing straight into that object's fields,
 * with one inject overload per screen type. Most values come from the AppComponent in app, so
 * whatever that object caches is shared across screens. A few helpers are built new on every call:
 * SubjectService, FeedbackService, ProgressHelper, TutorService and ResourceProvider. A screen
 * must call inject before it uses those fields, since nothing is set until then. The concept
 * screens are passed on to ConceptServices.inject together with this component.
 */
package unnamed;

import com.obvono.learningtools.ui.activity.DiagnosticTestListDrawerActivity;
import com.obvono.learningtools.ui.activity.DrawerActivity;
import com.obvono.learningtools.ui.activity.FlashcardConceptActivity;
import com.obvono.learningtools.ui.activity.FlashcardConceptListDrawerActivity;
import com.obvono.learningtools.ui.activity.LearnConceptActivity;
import com.obvono.learningtools.ui.activity.LearnConceptListDrawerActivity;
import com.obvono.learningtools.ui.activity.MainActivity;
import com.obvono.learningtools.ui.activity.QuestionDayActivity;
import com.obvono.learningtools.ui.activity.SelectProblemSubjectActivity;
import com.obvono.learningtools.ui.activity.DebugActivity;
import com.obvono.learningtools.ui.activity.FlashcardEditActivity;
import com.obvono.learningtools.ui.activity.FlashcardPracticeActivity;
import com.obvono.learningtools.ui.activity.ImageOverlayActivity;
import com.obvono.learningtools.ui.activity.PracticeTestListDrawerActivity;
import com.obvono.learningtools.ui.activity.RecommendActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.dialog.SendFeedbackDialog;
import com.obvono.learningtools.ui.fragment.FindTutorFragment;
import com.obvono.learningtools.ui.fragment.LearnConceptListFragment;
import com.obvono.learningtools.ui.fragment.ResultsViewFragment;
import com.obvono.learningtools.ui.fragment.SelectProblemSubjectFragment;
import com.obvono.learningtools.ui.fragment.TestTakenFragment;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;
import com.obvono.learningtools.ui.fragment.SelectSubjectFragment;
import com.obvono.learningtools.ui.fragment.TutorDetailsFragment;
import com.obvono.learningtools.ui.fragment.TutorListFragment;

/** Injects one screen with the services of the {@link AppComponent}. */
public class ActivityComponent {
    /**
     * The object graph whose accessors supply most of the injected values; fixed at construction.
     */
    public final AppComponent app;

    public ActivityComponent(AppComponent app) {
        this.app = app;
    }

    /**
     * Each call asks app for sessionInfo and sessionFactory, which AppComponent builds new every
     * time, while screenTracker is the one instance app keeps.
     */
    public void inject(VTActivity activity) {
        activity.sessionInfo = app.sessionInfo();
        activity.sessionFactory = app.sessionFactory();
        activity.screenTracker = app.screenTracker();
    }

    /**
     * These two services are built here rather than taken from app, so each dialog gets its own
     * SubjectService and FeedbackService, sharing only app's ApiClient and EventBus.
     */
    public void inject(SendFeedbackDialog dialog) {
        dialog.subjectsLoader = new SubjectService(app.apiClient, app.eventBus);
        dialog.feedbackService = new FeedbackService(app.apiClient);
        dialog.eventBus = app.eventBus;
    }

    /**
     * cardService and imageLoader come from app's lazily created single instances, so edits go
     * through the same ProblemService the practice screen uses.
     */
    public void inject(FlashcardEditActivity activity) {
        activity.cardService = app.problemService();
        activity.imageLoader = app.imageLoader();
    }

    public void inject(FlashcardPracticeActivity activity) {
        activity.flashcardService = app.problemService();
        activity.imageLoader = app.imageLoader();
    }
    /**
     * The subject repository is app's single cached one, the same object the test list screens
     * receive.
     */
    public void inject(FindTutorFragment fragment) {
        fragment.subjectRepository = app.subjectRepository();
        fragment.userPrefs = app.appPreferences();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(SelectSubjectFragment fragment) {
        fragment.subjectDataSource = app.subjectRepository();
    }

    /**
     * tutorLoader is a new TutorLoader on each call and progressHelper a new ProgressHelper, so
     * neither is shared with other tutor screens.
     */
    public void inject(TutorListFragment fragment) {
        fragment.tutorLoader = app.tutorLoader();
        fragment.eventBus = app.eventBus;
        fragment.progressHelper = new ProgressHelper();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(TutorDetailsFragment fragment) {
        fragment.tutorService = new TutorService();
        fragment.imageLoader = app.imageLoader();
    }

    public void inject(ImageOverlayActivity activity) {
        activity.imageLoader = app.imageLoader();
    }
    public void inject(RecommendActivity activity) {
        activity.recommendHelper = app.recommendHelper();
        activity.eventBus = app.eventBus;
    }

    /**
     * sharedPref reads AppConfig.instance.getPreferences(), the same source app.appPreferences()
     * uses; the push notification manager and the Play services checker are built new on each
     * injection.
     */
    public void inject(MainActivity activity) {
        activity.userDataSync = app.userSync();
        activity.userInitializer = app.userInitializer();
        activity.subjectService = new SubjectService(app.apiClient, app.eventBus);
        activity.eventBus = app.eventBus;
        activity.sharedPref = AppConfig.instance.getPreferences();
        activity.vtGooglePlayServicesCheckerManager = app.playServicesChecker();
        activity.vtPushNotificationManager = app.pushNotificationManager();
    }

    /**
     * sessionTracker and menuLoader are new on each call, while userDataManager is app's cached
     * instance, so every drawer screen holds the same UserDataManager.
     */
    public void inject(DrawerActivity activity) {
        activity.sessionTracker = app.sessionTracker();
        activity.eventBus = app.eventBus;
        activity.menuLoader = app.menuLoader();
        activity.userDataManager = app.userDataManager();
    }

    /**
     * testResultsSync and subjectSync each build a fresh SyncManager in AppComponent, while both
     * repositories are cached, so each screen gets its own SyncManager objects but shares the
     * repositories.
     */
    public void inject(DiagnosticTestListDrawerActivity activity) {
        activity.testResultsCache = app.testResultsSync();
        activity.problemSubjectLoader = app.problemRepository();
        activity.subjectRepository = app.subjectRepository();
        activity.subjectSyncCache = app.subjectSync();
    }

    public void inject(FlashcardConceptListDrawerActivity activity) {
        activity.subjectSyncManager = app.subjectSync();
        activity.subjectRepository = app.subjectRepository();
        activity.problemRepository = app.problemRepository();
    }

    public void inject(QuestionDayActivity activity) {
        activity.problemRepository = app.problemRepository();
        activity.eventBus = app.eventBus;
    }

    public void inject(SelectProblemSubjectActivity activity) {
        activity.eventBus = app.eventBus;
    }

    public void inject(SelectProblemSubjectFragment fragment) {
        fragment.subjectLoader = app.subjectLoader();
    }

    /**
     * resultsService and problemService are app's cached instances, while problemDataSync yields a
     * new SyncManager each time.
     */
    public void inject(ResultsViewFragment fragment) {
        fragment.resultsService = app.resultsService();
        fragment.syncManager = app.problemDataSync();
        fragment.problemService = app.problemService();
        fragment.resourceProvider = new ResourceProvider();
    }

    public void inject(TestTakenFragment fragment) {
        fragment.resultsService = app.resultsService();
        fragment.resultsSync = app.testResultsSync();
    }

    /**
     * The concept screens are wired by ConceptServices.inject, which is given this component to
     * draw the services from.
     */
    public void inject(LearnConceptActivity activity) {
        ConceptServices.inject(this, activity);
    }

    public void inject(FlashcardConceptActivity activity) {
        ConceptServices.inject(this, activity);
    }

    public void inject(LearnConceptListDrawerActivity activity) {
        ConceptServices.inject(this, activity);
    }

    public void inject(LearnConceptListFragment fragment) {
        ConceptServices.inject(this, fragment);
    }
    /**
     * Wired like the diagnostic list: practiceTestLoader is the cached ProblemRepository and
     * problemSubjectManager the cached SubjectRepository, with new SyncManagers for results and
     * subjects.
     */
    public void inject(PracticeTestListDrawerActivity activity) {
        activity.testResultsCache = app.testResultsSync();
        activity.practiceTestLoader = app.problemRepository();
        activity.problemSubjectCache = app.subjectSync();
        activity.problemSubjectManager = app.subjectRepository();
    }
    public void inject(DebugActivity activity) {
        activity.syncController = app.syncController();
        activity.resultsSource = app.resultsSource();
        activity.problemDataSync = app.problemDataSync();
        activity.subjectDataSync = app.subjectSync();
        activity.preferences = app.appPreferences();
    }
    /**
     * testLoader is a new TestLoader for each fragment, and resultsSubmitter is the cached
     * ResultsService that the results screens also receive.
     */
    public void inject(PracticeTestFragment fragment) {
        fragment.problemDataSync = app.problemDataSync();
        fragment.testLoader = app.testLoader();
        fragment.resultsSubmitter = app.resultsService();
        fragment.eventBus = app.eventBus;
    }
}
