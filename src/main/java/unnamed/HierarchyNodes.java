/*
 * Flattens a forest of SubjectNode trees into HierarchyNode rows in pre-order. Each row wraps its
 * node with the depth the recursion gave it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Flattens trees into the rows of a list. */
public class HierarchyNodes {
    private static class Row implements HierarchyNode {
        final SubjectNode node;
        final int depth;

        Row(SubjectNode node, int depth) {
            this.node = node;
            this.depth = depth;
        }

        @Override
        public long getId() {
            return node.getId();
        }

        @Override
        public String getName() {
            return node.getName();
        }

        @Override
        public boolean isLeaf() {
            // A node whose children list is empty counts as a leaf; this is checked on each call,
            // not when the row is made.
            return node.getChildren().isEmpty();
        }

        @Override
        public int getDepth() {
            return depth;
        }
    }

    /** The nodes and their descendants, depth first, each parent before its children; roots have depth 0. */
    public static List<HierarchyNode> fromSubjectNodes(List<SubjectNode> subjectNodes) {
        List<HierarchyNode> rows = new ArrayList<>();
        for (SubjectNode node : subjectNodes) {
            add(rows, node, 0);
        }
        return rows;
    }

    /**
     * Adds the node before recursing into its children, so root A with child B with child C gives
     * rows A at depth 0, B at 1, C at 2. The recursion goes as deep as the tree.
     */
    private static void add(List<HierarchyNode> rows, SubjectNode node, int depth) {
        rows.add(new Row(node, depth));
        for (SubjectNode child : node.getChildren()) {
            add(rows, child, depth + 1);
        }
    }
}
