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

    // drawer: the user's record, the drawer's helpers and the recommend prompt's receiver
    private UserDataManager userDataManager;
    private RecommendHelper recommendHelper;

    public synchronized UserDataManager userDataManager() {
        if (userDataManager == null) {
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
}
