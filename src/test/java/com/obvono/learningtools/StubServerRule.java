package com.obvono.learningtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import unnamed.AccountUser;
import unnamed.AppConfig;
import unnamed.SessionHolder;

/** Runs the server stand-in for a test and points the app's server setting at it. */
public class StubServerRule extends ExternalResource {
    public StubServer server;
    private String baseUrl;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(Paths.get("stubs", "data")).registerAll();
        baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        PreferenceManager.getDefaultSharedPreferences(LearningToolsApplication.getApplicationInstance())
                .edit().putString("api_base_url", baseUrl).commit();
    }

    /**
     * Lets the test's requests and image loads end before the stand-in stops: their answers stay on
     * the main looper, which Robolectric empties, and reach no later test. Robolectric keeps static
     * state between tests, so the session and the event bus (with the subscribers of activities
     * never destroyed) start again empty.
     */
    @Override
    protected void after() {
        Object component = LearningToolsApplication.getApplicationInstance().getComponent();
        waitForThreads(field(component, "apiClient"));
        waitForThreads(field(component, "imageLoader"));
        server.stop();
        SessionHolder.setSession(null);
        SessionHolder.setCurrentUser(null);
        SessionHolder.setUserId(0);
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the owner's executor has no task left. It is not shut down: views of an earlier
     * test still laid out by the looper may hand it work.
     */
    private static void waitForThreads(Object owner) {
        if (owner != null) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field(owner, "executor");
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.nanoTime() < end) {
                Thread.yield();
            }
        }
    }

    /** Signs in a new guest as the app would have after its start: token, user and preferences. */
    public AccountUser signInGuest() throws Exception {
        JSONObject session = post("accounts/guest", new JSONObject());
        AccountUser user = AccountUser.fromJson(session.getJSONObject("user"));
        AppConfig.instance.getPreferences().setUserId(user.getId());
        AppConfig.instance.getPreferences().setAuthToken(session.getString("token"));
        AppConfig.instance.getPreferences().setRegistered(false);
        AppConfig.setAuthToken(session.getString("token"), false);
        SessionHolder.setUserId(user.getId());
        SessionHolder.setCurrentUser(user);
        return user;
    }

    /** A request to the stand-in straight from the test. */
    public JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper, its clock moving as real time does, until the condition holds: for
     * answers from the server and other threads, and for delayed messages.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for an alert other than a progress dialog (one shows while a request runs) and returns it. */
    public static AlertDialog waitForAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The newest showing dialog of the type: a progress dialog of a request may have come after it. */
    public static <T extends Dialog> T latestDialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** The HTML last loaded into the web view, or "" while none is. */
    public static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
