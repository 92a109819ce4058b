/*
 * Builds and holds the services that screens use, and makes the ActivityComponent that copies them
 * into screens. Some accessors cache one instance in a field on their first call, most of them
 * synchronized, while others return a new object on every call; that choice decides whether
 * screens share state. The EventBus, ApiClient, AnalyticsTracker and ScreenTracker are created
 * with the component and shared by all. Services that read preferences get them from
 * AppConfig.instance, and the local store comes from LocalStore.get(application).
 */
package unnamed;

import android.app.Application;

import com.obvono.common.services.VTGooglePlayServicesChecker;
import com.obvono.common.services.VtPushNotificationManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The application's object graph, written by hand: it owns the process-wide services and makes
 * one {@link ActivityComponent} per screen.
 */
public class AppComponent {
    public final Application application;
    /**
     * The library's default bus, so posters and subscribers anywhere in the process meet on the
     * same instance.
     */
    public final EventBus eventBus = EventBus.getDefault();
    public final ApiClient apiClient;
    private final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    /**
     * Declared after analyticsTracker because field initializers run in order; if the two were
     * reversed, the tracker passed in would be null.
     */
    private final ScreenTracker screenTracker = new ScreenTracker(analyticsTracker);

    public AppComponent(Application application) {
        this.application = application;
        this.apiClient = new ApiClient();
    }

    public ActivityComponent createActivityComponent(ActivityModule module) {
        return new ActivityComponent(this);
    }

    public AnalyticsTracker analyticsTracker() {
        return analyticsTracker;
    }

    public ScreenTracker screenTracker() {
        return screenTracker;
    }

    /**
     * New on each call, reading whatever preferences object AppConfig.instance returns at that
     * moment.
     */
    public SessionInfo sessionInfo() {
        return new SessionInfo(AppConfig.instance.getPreferences());
    }

    public SessionFactory sessionFactory() {
        return new SessionFactory();
    }

    // images, the user's flashcard stacks and their sync
    private ImageLoader imageLoader;
    private ProblemService problemService;
    private SyncManager<AccountUser> flashcardSync;

    /**
     * Created on the first call and then cached; synchronized so two threads asking at once get
     * the same loader.
     */
    public synchronized ImageLoader imageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    public synchronized ProblemService problemService() {
        if (problemService == null) {
            problemService = new ProblemService(application, apiClient);
        }
        return problemService;
    }

    public synchronized SyncManager<AccountUser> flashcardSync() {
        if (flashcardSync == null) {
            // Calls problemService() rather than reading the field, so the service is created
            // first if needed; the sync wraps that service's stack source.
            flashcardSync = new SyncManager<>(application, problemService().stackSource());
        }
        return flashcardSync;
    }

    private SubjectRepository subjectRepository;
    private ProblemRepository problemRepository;
    private ResultsService resultsService;

    /**
     * Not cached here; each call asks LocalStore.get for the application's store.
     */
    public LocalStore localStore() {
        return LocalStore.get(application);
    }

    public synchronized SubjectRepository subjectRepository() {
        if (subjectRepository == null) {
            subjectRepository = new SubjectRepository(application, apiClient, localStore(),
                    AppConfig.instance.getPreferences());
        }
        return subjectRepository;
    }

    public AppPreferences appPreferences() {
        return AppConfig.instance.getPreferences();
    }

    public TutorLoader tutorLoader() {
        return new TutorLoader(apiClient, eventBus);
    }
    private SyncManager<AccountUser> userSync;

    public SignInService signInService() {
        return new SignInService(apiClient);
    }

    public RegisterService registerService() {
        return new RegisterService(application, apiClient);
    }

    public UserInitializer userInitializer() {
        // Each UserInitializer gets its own SessionFactory from sessionFactory().
        return new UserInitializer(apiClient, eventBus, sessionFactory());
    }

    /** The user sync; one per process, so its sync times are shared by every screen. */
    public SyncManager<AccountUser> userSync() {
        if (userSync == null) {
            userSync = new SyncManager<>(application, new UserSyncSource(apiClient));
        }
        return userSync;
    }

    public VtPushNotificationManager pushNotificationManager() {
        return new VtPushNotificationManager(application, apiClient);
    }

    public VTGooglePlayServicesChecker playServicesChecker() {
        return new VTGooglePlayServicesChecker();
    }

    // the user's record, the drawer's helpers and the recommend prompt's receiver
    private UserDataManager userDataManager;
    private RecommendHelper recommendHelper;

    public synchronized UserDataManager userDataManager() {
        if (userDataManager == null) {
            // One per process, built with the shared ApiClient and EventBus.
            userDataManager = new UserDataManager(application, apiClient, eventBus);
        }
        return userDataManager;
    }

    public synchronized RecommendHelper recommendHelper() {
        if (recommendHelper == null) {
            recommendHelper = new RecommendHelper(AppConfig.instance.getPreferences(), eventBus);
        }
        return recommendHelper;
    }

    public MenuLoader menuLoader() {
        return new MenuLoader();
    }

    public SessionTracker sessionTracker() {
        return new SessionTracker();
    }

    public synchronized ProblemRepository problemRepository() {
        // Cached, so every screen given problemRepository() reads through one instance that shares
        // the ApiClient and the local store.
        if (problemRepository == null) {
            problemRepository = new ProblemRepository(apiClient, localStore());
        }
        return problemRepository;
    }

    public synchronized ResultsService resultsService() {
        // Cached like the repositories, so submitting results and showing them go through one
        // ResultsService.
        if (resultsService == null) {
            resultsService = new ResultsService(apiClient, localStore());
        }
        return resultsService;
    }

    /** The sync of a subject's tests. */
    public SyncManager<Subject> subjectSync() {
        // Not cached: each call wraps a new SubjectProblemsSource in a new SyncManager, so screens
        // injected separately hold separate sync objects.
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

    /**
     * The sign-in and register fragments are injected from here rather than through an
     * ActivityComponent, and each gets a new service.
     */
    public void inject(RegisterFragment fragment) {
        fragment.registerService = registerService();
    }

    public void inject(SignInFragment fragment) {
        fragment.signInService = signInService();
    }
    public SyncController syncController() {
        // A new SyncController on each call, over the shared ApiClient, the local store and the
        // preferences.
        return new SyncController(apiClient, localStore(), AppConfig.instance.getPreferences());
    }

    public ResultsSource resultsSource() {
        return new ResultsSource(localStore());
    }
    /** Reads a test's questions from the local store; one for each screen that listens to it. */
    public TestLoader testLoader() {
        return new TestLoader(localStore());
    }
}
