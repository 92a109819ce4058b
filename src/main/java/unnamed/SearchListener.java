package unnamed;

/** A fragment that filters its list by the search of its host screen. */
public interface SearchListener {
    /** The user submitted this query. */
    void onSearchQuery(String query);

    /** The user closed the search: show everything again. */
    void onSearchCleared();
}
