package unnamed;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;

/**
 * The application's object graph, written by hand: it owns the process-wide services and makes
 * one {@link ActivityComponent} per screen.
 */
public class AppComponent {
    public final Application application;
    public final EventBus eventBus = EventBus.getDefault();
    public final ApiClient apiClient;
    private final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    private final ScreenTracker screenTracker = new ScreenTracker(analyticsTracker);

    public AppComponent(Application application) {
        this.application = application;
        this.apiClient = new ApiClient();
    }

    public ActivityComponent createActivityComponent(ActivityModule module) {
        return new ActivityComponent(this, module);
    }

    public AnalyticsTracker analyticsTracker() {
        return analyticsTracker;
    }

    public ScreenTracker screenTracker() {
        return screenTracker;
    }

    public SessionInfo sessionInfo() {
        return new SessionInfo(AppConfig.instance.getPreferences());
    }

    public SessionFactory sessionFactory() {
        return new SessionFactory();
    }

    // ---- tests: the local store, the test data and the results ----
    private SubjectRepository subjectRepository;
    private ProblemRepository problemRepository;
    private ResultsService resultsService;

    public LocalStore localStore() {
        return LocalStore.get(application);
    }

    public synchronized SubjectRepository subjectRepository() {
        if (subjectRepository == null) {
            subjectRepository = new SubjectRepository(apiClient, localStore(), AppConfig.instance.getPreferences());
        }
        return subjectRepository;
    }

    public synchronized ProblemRepository problemRepository() {
        if (problemRepository == null) {
            problemRepository = new ProblemRepository(apiClient, localStore());
        }
        return problemRepository;
    }

    public synchronized ResultsService resultsService() {
        if (resultsService == null) {
            resultsService = new ResultsService(apiClient, localStore());
        }
        return resultsService;
    }

    /** The sync of a subject's tests. */
    public SyncManager<Subject> subjectSync() {
        return new SyncManager<>(application, new ProblemRepository.SubjectProblemsSource(apiClient, localStore()));
    }

    /** The sync of the user's test results ("test_results"). */
    public SyncManager<AccountUser> testResultsSync() {
        return new SyncManager<>(application, new ResultsService.UserResultsSource(apiClient, localStore()));
    }
    /** The sync of one test with its questions. */
    public SyncManager<ProblemData> problemDataSync() {
        return new SyncManager<>(application, new ProblemRepository.ProblemDataSource(apiClient, localStore()));
    }
    /** The sections with their subjects, for the subject selection screen. */
    public SubjectLoader subjectLoader() {
        return new SubjectLoader(apiClient, localStore(), AppConfig.instance.getPreferences());
    }
    // ---- end of tests ----
}
