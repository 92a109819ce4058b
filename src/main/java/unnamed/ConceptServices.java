package unnamed;

import com.obvono.learningtools.ui.activity.FlashcardConceptActivity;
import com.obvono.learningtools.ui.activity.LearnConceptActivity;
import com.obvono.learningtools.ui.activity.LearnConceptListDrawerActivity;
import com.obvono.learningtools.ui.fragment.LearnConceptListFragment;

/**
 * The concept screens' part of the object graph: the process-wide concept store, concept and
 * flashcard services and their syncs, and the injection of the screens that use them, called by
 * the matching ActivityComponent overloads, one line each:
 * {@code public void inject(LearnConceptActivity a) { ConceptServices.inject(this, a); }}, and the
 * same for FlashcardConceptActivity, LearnConceptListDrawerActivity and LearnConceptListFragment.
 */
public class ConceptServices {
    private static ConceptServices instance;

    private final AppComponent owner;

    public final ConceptStore store;
    public final SubjectNodeService subjectNodeService;
    public final FlashcardPresenter flashcardPresenter;
    public final SyncManager<SubjectNode> nodeSync;
    public final SyncManager<Subject> treeSync;
    public final SyncManager<Problem> flashcardSetSync;

    private ConceptServices(AppComponent app) {
        owner = app;
        store = new ConceptStore(app.application);
        subjectNodeService = new SubjectNodeService(app.apiClient, store);
        flashcardPresenter = new FlashcardPresenter(app.apiClient, store);
        nodeSync = new SyncManager<>(app.application, new SubjectNodeService.NodeSource(app.apiClient, store));
        treeSync = new SyncManager<>(app.application, new SubjectNodeService.TreeSource(app.apiClient, store));
        flashcardSetSync = new SyncManager<>(app.application, new FlashcardPresenter.SetSource(app.apiClient, store));
    }

    /** The services of the app component, made on first use. */
    public static synchronized ConceptServices of(AppComponent app) {
        if (instance == null || instance.owner != app) {
            instance = new ConceptServices(app);
        }
        return instance;
    }

    public static void inject(ActivityComponent component, LearnConceptListDrawerActivity activity) {
        ConceptServices services = of(component.app);
        activity.subjectNodeService = services.subjectNodeService;
        activity.conceptTreeSync = services.treeSync;
    }

    public static void inject(ActivityComponent component, LearnConceptListFragment fragment) {
        fragment.analytics = component.app.analyticsTracker();
    }

    public static void inject(ActivityComponent component, LearnConceptActivity activity) {
        ConceptServices services = of(component.app);
        activity.subjectNodeService = services.subjectNodeService;
        activity.subjectNodeSync = services.nodeSync;
    }

    public static void inject(ActivityComponent component, FlashcardConceptActivity activity) {
        ConceptServices services = of(component.app);
        activity.flashcardPresenter = services.flashcardPresenter;
        activity.problemSync = services.flashcardSetSync;
    }
}
