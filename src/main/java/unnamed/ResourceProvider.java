package unnamed;

/** The app's resources for the screens that are handed it; none reads from it yet. */
public class ResourceProvider {
}
