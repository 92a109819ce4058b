package unnamed;

/** A screen with navigation drawers. */
public interface Navigator {
    void closeAllDrawers();
}
