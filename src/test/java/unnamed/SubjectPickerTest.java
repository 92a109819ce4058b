/*
 * Tests SubjectPicker on a Spinner in a Robolectric activity, with the opened subjects and the
 * current one set through LearningToolsApplication's static methods. After the constructor, the
 * main looper is run idle so posted work takes effect, and then the adapter contents, the
 * selection and the listener calls are checked. tearDown clears the current subject, because it is
 * static state that would reach the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.obvono.learningtools.LearningToolsApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubjectPickerTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a subject with only its id and name set, by writing the fields directly.
     */
    private static Subject subject(long id, String name) {
        Subject subject = new Subject();
        subject.id = id;
        subject.name = name;
        return subject;
    }

    @After
    public void tearDown() {
        LearningToolsApplication.setCurrentSubject(null);
    }

    @Test
    public void theOpenedSubjectsAreListedWithAChooseRowAndTheCurrentOneIsRestored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        LearningToolsApplication.addSubject(subject(2, "General Chemistry"));
        LearningToolsApplication.addSubject(subject(1, "Biology"));
        // The current subject is a separate object that only shares the id, so restoring the
        // selection does not depend on it being the same instance.
        LearningToolsApplication.setCurrentSubject(subject(2, "General Chemistry"));

        SubjectPicker picker = new SubjectPicker(activity, spinner, null, new SubjectPicker.Listener() {
            @Override
            public void onSubjectSelected(Subject subject) {
                calls.add("selected " + subject.getId());
            }

            @Override
            public void onSubjectChanged(Subject subject) {
                calls.add("changed " + subject.getId());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The subjects are listed Biology first, although they were added the other way round, and
        // the choose row with id -1 comes last. The restored selection is position 1, and it is
        // reported once as changed, never as selected.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Biology", ((Subject) spinner.getAdapter().getItem(0)).getName());
        assertEquals(-1, ((Subject) spinner.getAdapter().getItem(2)).getId());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(List.of("changed 2"), calls);
        picker.release();
    }

    @Test
    public void withoutACurrentSubjectTheChooseRowShowsAndNothingIsRestored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        new SubjectPicker(activity, spinner, null, new SubjectPicker.Listener() {
            @Override
            public void onSubjectSelected(Subject subject) {
                calls.add("selected " + subject.getId());
            }

            @Override
            public void onSubjectChanged(Subject subject) {
                calls.add("changed " + subject.getId());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // With no opened subjects, only the choose row is listed and no listener call is made.
        assertEquals(1, spinner.getAdapter().getCount());
        assertTrue(calls.isEmpty());
    }
}
