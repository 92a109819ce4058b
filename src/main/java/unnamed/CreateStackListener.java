package unnamed;

/** A host screen that creates a flashcard stack when the maker's add button is tapped. */
public interface CreateStackListener {
    void onCreateStackClicked();
}
