package com.obvono.learningtools;

import android.app.Application;

import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.QotdNotifications;

/**
 * The process singleton: creates the configuration and the component that injects every screen,
 * and keeps the guest's usage count.
 */
public class LearningToolsApplication extends Application {
    /** A guest whose usage count reaches this is asked to create a free account. */
    public static final int USAGE_LIMIT = 100;

    public static LearningToolsApplication instance;
    public static boolean skipCreateAccountPrompt;

    private AppComponent component;
    // accounts: the question-of-the-day notifications that MainActivity's prompt switches
    private QotdNotifications qotdNotifications;

    public static LearningToolsApplication getApplicationInstance() {
        return instance;
    }

    public static int getUsageCount() {
        return AppConfig.instance.getPreferences().getUsageCount();
    }

    public static void addUsage(int points) {
        AppConfig.instance.getPreferences().setUsageCount(getUsageCount() + points);
    }

    public static void resetUsageCount() {
        AppConfig.instance.getPreferences().setUsageCount(0);
    }

    public static boolean isOverUsageLimit() {
        return getUsageCount() >= USAGE_LIMIT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.instance = new AppConfig(this);
        component = new AppComponent(this);
        qotdNotifications = new QotdNotifications(this);
    }

    public QotdNotifications sessionSettings() {
        return qotdNotifications;
    }

    public AppComponent getComponent() {
        return component;
    }
}
