package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.obvono.learningtools.data.PracticeTestItem;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticTestListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    static List<String> rows(ProblemItemListFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++) {
            names.add(((PracticeTestItem) list.listView.getAdapter().getItem(i)).getProblem().getName());
        }
        return names;
    }

    @Test
    public void diagnosticListShowsTheSubjectsTestsAndOpensOne() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), DiagnosticTestListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", 1L);
        DiagnosticTestListDrawerActivity activity =
                Robolectric.buildActivity(DiagnosticTestListDrawerActivity.class, intent).setup().get();
        ProblemItemListFragment list = activity.problemItemListFragment;
        StubServerRule.waitFor(() -> !rows(list).isEmpty());
        assertEquals(List.of("Biology Diagnostic", "Biology Diagnostic 2"), rows(list));

        shadowOf(list.listView).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(105L, started.getLongExtra("problemId", -1));
        assertEquals(true, started.getBooleanExtra("fromDiagnostic", false));
    }
}
