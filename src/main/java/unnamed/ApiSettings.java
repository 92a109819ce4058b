package unnamed;

/** Settings of the HTTP client that the debug screen changes. */
public class ApiSettings {
    /** While set, every request answers as unauthorized without reaching the server. */
    public static boolean raiseUnauthorized = false;
    private static int timeout = 20000;

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int millis) {
        timeout = millis;
    }
}
