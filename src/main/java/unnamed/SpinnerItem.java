package unnamed;

/** A subject row of the toolbar's subject spinner. */
public class SpinnerItem {
    public final long id;
    public final String name;

    public SpinnerItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
