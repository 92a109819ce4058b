package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-screen subject chooser: loads the subjects of one section (1 practice,
 * 2 diagnostic, 4 flashcards, 5 question of the day) and delivers the current subject, the user's
 * choice from its list, or that there is none yet; the prompt shows while no subject is chosen.
 */
public class SubjectSelector {
    /** What the selector reports; each screen overrides the calls it uses. */
    public interface Listener {
        default void onSubjectSelected(Subject subject) {
        }

        /** The current subject, after the section's subjects were loaded. */
        default void onSubjectChanged(Subject subject) {
        }

        /** No subject is chosen yet; the screen may call {@link #openSelection()}. */
        default void onNoSubjects() {
        }

        default void onCancelled() {
        }
    }

    private final Activity activity;
    private final int sectionId;
    private final TextView prompt;
    private final Listener listener;
    private final SubjectLoader loader;
    private final List<Subject> subjects = new ArrayList<>();
    private final SubjectLoader.Listener sectionsListener = new SectionsListener() {
        @Override
        public void onSectionsLoaded(List<Section> sections) {
            pending = false;
            subjects.clear();
            for (Section section : sections) {
                subjects.addAll(section.getSubjects());
            }
            Subject current = LearningToolsApplication.getCurrentSubject();
            for (Subject subject : subjects) {
                if (current != null && subject.getId() == current.getId()) {
                    prompt.setVisibility(View.GONE);
                    listener.onSubjectChanged(current);
                    return;
                }
            }
            prompt.setVisibility(View.VISIBLE);
            listener.onNoSubjects();
        }

        @Override
        public void onError(String message) {
            pending = false;
            ErrorLogger.e("Subjects of section %d: %s", sectionId, message);
        }
    };
    private AlertDialog dialog;
    private boolean pending;

    public SubjectSelector(Activity activity, int sectionId, View anchor, TextView prompt, Listener listener) {
        this.activity = activity;
        this.sectionId = sectionId;
        this.prompt = prompt;
        this.listener = listener;
        this.loader = LearningToolsApplication.getApplicationInstance().getComponent().subjectLoader();
        loader.addListener(sectionsListener);
    }

    /** Loads the section's subjects, then reports the current subject or that there is none. */
    public void start() {
        pending = true;
        loader.loadSections(sectionId, "");
    }

    public void refresh() {
        start();
    }

    /** Forgets the current subject. */
    public void reset() {
        LearningToolsApplication.setCurrentSubject(null);
        prompt.setVisibility(View.VISIBLE);
    }

    /** Whether the subjects are being loaded. */
    public boolean isSelectionPending() {
        return pending;
    }

    /** Whether the list of subjects is open. */
    public boolean isActive() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens the list of the section's subjects. */
    public void openSelection() {
        String[] names = new String[subjects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = subjects.get(i).getName();
        }
        dialog = new AlertDialog.Builder(activity)
                .setItems(names, (d, which) -> {
                    Subject subject = subjects.get(which);
                    LearningToolsApplication.addSubject(subject);
                    LearningToolsApplication.setCurrentSubject(subject);
                    prompt.setVisibility(View.GONE);
                    listener.onSubjectSelected(subject);
                })
                .setOnCancelListener(d -> listener.onCancelled())
                .show();
    }

    public void release() {
        loader.removeListener(sectionsListener);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
