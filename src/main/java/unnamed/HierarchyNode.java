package unnamed;

/** A row of a tree shown as a flat list: its id and name, how deep it sits and whether it is a leaf. */
public interface HierarchyNode {
    long getId();

    String getName();

    boolean isLeaf();

    int getDepth();
}
