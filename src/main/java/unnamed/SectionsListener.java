package unnamed;

import java.util.List;

/** A {@link SubjectLoader.Listener} that overrides only what it needs. */
public class SectionsListener implements SubjectLoader.Listener {
    @Override
    public void onSectionsLoaded(List<Section> sections) {
    }

    @Override
    public void onError(String message) {
    }
}
