/*
 * A nested JSON concept tree is parsed into SubjectNodes, flattened by
 * HierarchyNodes.fromSubjectNodes, and shown through HierarchyNodeAdapter. The test checks the row
 * order, the indent by depth, bold type for inner nodes against normal type for leaves, the text
 * colour, and that a reused row drops its old indent.
 */
package com.obvono.learningtools.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.HierarchyNode;
import unnamed.HierarchyNodes;
import unnamed.SubjectNode;

@RunWith(RobolectricTestRunner.class)
public class HierarchyNodeAdapterTest {
    @Test
    public void conceptTreeIsListedDepthFirstWithInnerNodesBoldAndIndented() throws Exception {
        // Cell Biology has two children: Membranes, which has the child Transport, and
        // Mitochondria. Genetics is a second root. A depth-first walk gives exactly the order of
        // names below.
        JSONArray tree = new JSONArray("[{\"id\":1,\"name\":\"Cell Biology\",\"children\":["
                + "{\"id\":2,\"name\":\"Membranes\",\"children\":[{\"id\":3,\"name\":\"Transport\"}]},"
                + "{\"id\":4,\"name\":\"Mitochondria\"}]},{\"id\":5,\"name\":\"Genetics\"}]");
        List<SubjectNode> roots = new ArrayList<>();
        for (int i = 0; i < tree.length(); i++) {
            roots.add(SubjectNode.fromJson(tree.getJSONObject(i)));
        }
        // The flat rows keep each node's depth and whether it has children.
        List<HierarchyNode> rows = HierarchyNodes.fromSubjectNodes(roots);
        LearningToolsApplication context = LearningToolsApplication.getApplicationInstance();
        HierarchyNodeAdapter adapter = new HierarchyNodeAdapter(context, R.layout.row_hierarchy_node, rows);
        FrameLayout parent = new FrameLayout(context);

        String[] names = {"Cell Biology", "Membranes", "Transport", "Mitochondria", "Genetics"};
        int[] depths = {0, 1, 2, 1, 0};
        boolean[] leaves = {false, false, true, true, true};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            android.view.View row = adapter.getView(i, null, parent);
            TextView name = row.findViewById(R.id.hierarchy_node_name);
            assertEquals(names[i], name.getText().toString());
            // The indent is 24 px per level, so Transport at depth 2 gets 48 and both roots get 0.
            assertEquals(depths[i] * 24, row.getPaddingLeft());
            // A null typeface is taken as normal style. Inner nodes must be bold and leaves
            // normal.
            assertEquals(leaves[i] ? Typeface.NORMAL : Typeface.BOLD, name.getTypeface() == null ? Typeface.NORMAL : name.getTypeface().getStyle());
            // Leaves use the detail text colour, and inner nodes use the title colour.
            assertEquals(ContextCompat.getColor(context, leaves[i] ? R.color.ListItemDetailText : R.color.ListItemTitleText),
                    name.getCurrentTextColor());
        }
        // A recycled row loses the deeper indent of the row it showed before.
        android.view.View recycled = adapter.getView(2, null, parent);
        // Transport's row, indented 48, is reused for Genetics at depth 0, so the adapter must
        // reset the padding and not only set it when it is non-zero.
        assertEquals(0, adapter.getView(4, recycled, parent).getPaddingLeft());
    }
}
