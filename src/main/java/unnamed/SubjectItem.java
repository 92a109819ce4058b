package unnamed;

/** A subject as a grid button: the name it shows and the subject it stands for. */
public class SubjectItem {
    /** The text on the button; the full name unless it was shortened. */
    public final String displayName;
    public final String name;
    public final long id;

    public SubjectItem(String name, long id) {
        this(name, name, id);
    }

    public SubjectItem(String displayName, String fullName, long id) {
        this.displayName = displayName;
        this.name = fullName;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The subject's full name. */
    public String getName() {
        return name;
    }
}
