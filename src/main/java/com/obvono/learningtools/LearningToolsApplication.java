package com.obvono.learningtools;

import android.app.Application;

import android.content.ContentValues;

import com.obvono.learningtools.mcat.R;

import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.LocalStore;
import unnamed.Subject;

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
    }

    public AppComponent getComponent() {
        return component;
    }

    // ---- tests: the subject the user works in ----
    private static Subject currentSubject;

    /** A build for one subject only, R.string.app_var_targetSubject. */
    public static boolean isTargetedApp() {
        return instance.getResources().getBoolean(R.bool.targeted_app);
    }

    /** Keeps a subject the user has opened in the local store. */
    public static void addSubject(Subject subject) {
        ContentValues values = new ContentValues();
        values.put("id", subject.getId());
        values.put("name", subject.getName());
        instance.component.localStore().put(LocalStore.TABLE_SUBJECTS, values);
    }

    /** Makes the subject the one the screens open with, and remembers it. */
    public static void setCurrentSubject(Subject subject) {
        currentSubject = subject;
        AppConfig.instance.getPreferences().setLastSubjectId(subject == null ? -1 : subject.getId());
    }

    /** The current subject, else the one remembered from before, or null. */
    public static Subject getCurrentSubject() {
        if (currentSubject == null) {
            currentSubject = instance.component.subjectRepository().findSubject(
                    AppConfig.instance.getPreferences().getLastSubjectId());
        }
        return currentSubject;
    }
    // ---- end of tests ----
}
