/*
 * Static fields hold the current session, the signed-in user and the user id for the whole
 * process. Each setter changes only its own field, and userId reads 0 until it is set.
 */
package unnamed;

/** The process-wide session and signed-in user. */
public class SessionHolder {
    private static Session session;
    private static AccountUser currentUser;
    private static long userId;

    public static Session getSession() {
        return session;
    }

    public static void setSession(Session newSession) {
        session = newSession;
    }

    public static AccountUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(AccountUser user) {
        currentUser = user;
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }
}
