package unnamed;

import android.app.Activity;

/** Keeps, for its screen, whether the user has chosen a subject there. */
public class SubjectHelper {
    private boolean subjectSelected;

    public SubjectHelper(Activity activity) {
    }

    public void setSubjectSelected(boolean subjectSelected) {
        this.subjectSelected = subjectSelected;
    }
}
