package unnamed;

/** A screen that keeps the analytics screen it reports. */
public interface ScreenHost {
    void setScreen(AnalyticsKeys.Screen screen);
}
