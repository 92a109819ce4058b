package com.obvono.learningtools;

import android.app.Application;

import android.content.ContentValues;

import com.obvono.learningtools.mcat.R;

import unnamed.AppComponent;
import unnamed.AppConfig;
import unnamed.Tutor;
import unnamed.QotdNotifications;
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
    /** True while the app waits for another app's activity (the camera or the gallery). */
    public static boolean launchingExternalActivity;
    /** The tutor picked in the tutor list, which the tutor profile shows. */
    public static Tutor selectedTutor;
    // Set by a drawer screen that exits, so the next drawer set up closes its drawer
    public static boolean exitRequested;

    private AppComponent component;
    // The question-of-the-day notifications that MainActivity's prompt switches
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

    /** The authority of the app's FileProvider (the manifest's provider), which shares camera output files. */
    public static String getFileProviderAuthority() {
        return instance.getPackageName() + ".fileprovider";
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
        qotdNotifications = new QotdNotifications(this);
    }

    public QotdNotifications getQotdNotifications() {
        return qotdNotifications;
    }

    public AppComponent getComponent() {
        return component;
    }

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
    /** The math renderer the debug screen picks: true MathJax, false KaTeX. */
    public boolean useMathJax;
    /** The debug switch "sync the user's flashcards always". */
    private static boolean syncUserFlashcardsAlways;

    public static void setSyncUserFlashcardsAlways(boolean always) {
        syncUserFlashcardsAlways = always;
    }

    public static boolean isSyncUserFlashcardsAlways() {
        return syncUserFlashcardsAlways;
    }

    /** Forgets the subjects the user has opened (the most recently used, which the subject pickers list). */
    public static void clearMru() {
        instance.component.localStore().getWritableDatabase().delete(LocalStore.TABLE_SUBJECTS, null, null);
    }
}
