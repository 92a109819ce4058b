package com.obvono.learningtools;

import android.app.Application;

import com.obvono.learningtools.mcat.R;

import unnamed.AppComponent;
import unnamed.AppConfig;

/**
 * The process singleton: creates the configuration and the component that injects every screen,
 * and keeps the guest's usage count.
 */
public class LearningToolsApplication extends Application {
    /** A guest whose usage count reaches this is asked to create a free account. */
    public static final int USAGE_LIMIT = 100;

    public static LearningToolsApplication instance;
    public static boolean skipCreateAccountPrompt;
    // drawer: set by a drawer screen that exits, so the next drawer set up closes its drawer
    public static boolean exitRequested;

    private AppComponent component;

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

    /** Whether the drawer shows the app's name above its rows (R.bool.show_app_title). */
    public static boolean isAppTitleShown() {
        return instance.getResources().getBoolean(R.bool.show_app_title);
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
    }

    public AppComponent getComponent() {
        return component;
    }
}
