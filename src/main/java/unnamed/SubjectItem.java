package unnamed;

/** A subject by name and id. */
public class SubjectItem {
    public final String name;
    public final long id;

    public SubjectItem(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
