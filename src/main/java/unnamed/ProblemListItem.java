package unnamed;

/** A row of the flashcard concept lists: a concept set at its depth in the subject's tree. */
public interface ProblemListItem extends HierarchyNode {
}
