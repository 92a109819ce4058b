/*
 * Checks that the section grid starts with no data, builds one button per item of a group, narrows
 * to the matching buttons on filter, reports the clicked item's id to the listener, shows the
 * no-results text when nothing matches, and restores every button on a null filter.
 */
package com.obvono.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionGroup;
import unnamed.SubjectItem;

@RunWith(RobolectricTestRunner.class)
public class SectionGridViewTest {
    @Test
    public void theFilterKeepsMatchingButtonsAndAClickNamesTheSubject() {
        // Built without attributes, so the no-results text must be set in code before filtering.
        SectionGridView grid = new SectionGridView(RuntimeEnvironment.getApplication(), null);
        grid.setNoResultsStringResId(R.string.title_activity_tests_taken);
        assertFalse(grid.hasData());
        SectionGroup topics = new SectionGroup("Topics", 0L);
        topics.addItem(new SubjectItem("3 Algebra", "Topic 3 Algebra", 7));
        topics.addItem(new SubjectItem("Geometry", 8));
        List<SectionGroup> headers = new ArrayList<>();
        headers.add(topics);
        grid.setHeaders(headers);
        assertTrue(grid.hasData());
        // Child 1 of the grid is the GridLayout holding one button per item: two here.
        assertEquals(2, ((GridLayout) grid.getChildAt(1)).getChildCount());

        long[] clicked = new long[1];
        grid.setOnSectionClickedListener((view, group, item) -> clicked[0] = item.getId());
        // "topic 3" matches only the first item; its button shows "3 Algebra", so the match
        // evidently ignores case and covers the item's longer text, "Topic 3 Algebra".
        grid.filter("topic 3");
        Button only = (Button) ((GridLayout) grid.getChildAt(1)).getChildAt(0);
        assertEquals("3 Algebra", only.getText().toString());
        only.performClick();
        assertEquals(7, clicked[0]);

        grid.filter("zzz");
        // With no match, the grid holds a single TextView showing the no-results string.
        assertEquals(1, grid.getChildCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_activity_tests_taken),
                ((TextView) grid.getChildAt(0)).getText().toString());

        grid.filter(null);
        // A null filter brings back both buttons.
        assertEquals(2, ((GridLayout) grid.getChildAt(1)).getChildCount());
    }
}
