/*
 * ResultSets built from JSON are listed through TestTakenAdapter. The test checks the subject, the
 * duration, the rounded percentage, which of the adapter's three shared circle drawables backs the
 * score, and the attempt date against the adapter's own formatDate.
 */
package com.obvono.learningtools.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.mcat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class TestTakenAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The date is fixed so that the attempt text can be compared. A duration of 3725 s is 3600 +
     * 120 + 5, shown as 1:02:05.
     */
    private static ResultSet result(double score) throws Exception {
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, 4, 15, 7);
        return ResultSet.fromJson(new JSONObject().put("id", 1).put("problemId", 101).put("subjectName", "Biology")
                .put("duration", 3725).put("score", score).put("date", date.getTimeInMillis()));
    }

    @Test
    public void theScoreCircleIsSuccessOnlyAtAHundredAndMidAboveFifty() throws Exception {
        // 99.6 shows as 100% and counts as success. 50.4 becomes 50, which is not above fifty, so
        // it fails, while 51 is mid. The thresholds therefore work on the rounded score, not the
        // raw one.
        List<ResultSet> results = Arrays.asList(result(99.6), result(50.4), result(51), result(12));
        TestTakenAdapter adapter = new TestTakenAdapter(context, R.layout.row_test_taken, results);
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        assertEquals("Biology", ((TextView) row.findViewById(R.id.subject_name)).getText().toString());
        assertEquals("1:02:05", ((TextView) row.findViewById(R.id.test_time)).getText().toString());
        assertEquals("100%", ((TextView) row.findViewById(R.id.percentage_text)).getText().toString());
        // assertSame checks that rows use the adapter's shared drawable instances rather than new
        // ones.
        assertSame(adapter.successDrawable, row.findViewById(R.id.percentage_text).getBackground());
        assertSame(adapter.failDrawable, adapter.getView(1, null, parent).findViewById(R.id.percentage_text).getBackground());
        assertSame(adapter.midDrawable, adapter.getView(2, null, parent).findViewById(R.id.percentage_text).getBackground());
        assertSame(adapter.failDrawable, adapter.getView(3, null, parent).findViewById(R.id.percentage_text).getBackground());
        // The attempt line must match what adapter.formatDate(0) gives.
        assertEquals(((TextView) row.findViewById(R.id.test_attempt)).getText().toString(), adapter.formatDate(0));
    }
}
