package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A titled group of subject buttons in a SectionGridView. */
public class SectionGroup {
    public final String title;
    public final long id;
    public final List<SubjectItem> items = new ArrayList<>();

    public SectionGroup(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public void addItem(SubjectItem item) {
        items.add(item);
    }
}
