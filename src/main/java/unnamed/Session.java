package unnamed;

/** The running session of the user with the given id. */
public class Session {
    public final long id;

    public Session(long id) {
        this.id = id;
    }

    public boolean isGuest() {
        AccountUser user = SessionHolder.getCurrentUser();
        return user == null ? !AppConfig.isRegistered() : user.isGuest();
    }

    public String getUsername() {
        AccountUser user = SessionHolder.getCurrentUser();
        return user == null ? null : user.getEmail();
    }
}
