package unnamed;

/**
 * Loads the drawer's menu. The drawer builds its rows from its own strings, so there is nothing to
 * fetch: load() only records that the menu was asked for.
 */
public class MenuLoader {
    public void load() {
        ErrorLogger.d("drawer menu loaded");
    }
}
