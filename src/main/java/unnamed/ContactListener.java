package unnamed;

/** A screen that phones the tutoring service. */
public interface ContactListener {
    void callContact(AnalyticsKeys.Screen screen);
}
