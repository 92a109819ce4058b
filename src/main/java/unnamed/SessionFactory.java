package unnamed;

/** Makes the session of a stored account. */
public class SessionFactory {
    public Session createSession(long sessionId) {
        return new Session(sessionId);
    }
}
