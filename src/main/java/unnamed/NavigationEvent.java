package unnamed;

/**
 * Asks the main screen to go somewhere: a section of the drawer by its label, or "ExitApp",
 * "SignInAnotherUser".
 */
public class NavigationEvent {
    public final String targetName;

    public NavigationEvent(String targetName) {
        this.targetName = targetName;
    }
}
