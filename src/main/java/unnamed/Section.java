package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A named group of subjects of a section of the app (practice, diagnostic, ...). */
public class Section {
    public String name;
    public final List<Subject> subjects = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }
}
