/*
 * Sends JSON requests to the server and hands the parsed answer back to a callback. send builds
 * the URL and reads the token and timeout on the calling thread, then runs the HTTP exchange on a
 * cached thread pool. deliver parses the body and posts onSuccess or onFailure through a
 * main-looper Handler, so callbacks always run on the main thread. get, post, put and delete only
 * choose the method and whether a body is sent.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP client every service uses: JSON to and from the server at {@link AppConfig#getBaseUrl()},
 * with the account token as bearer token. Requests run off the main thread; answers arrive on it.
 */
public class ApiClient {
    /**
     * The status handed to onFailure when ApiSettings.raiseUnauthorized cuts a request short.
     */
    public static final int UNAUTHORIZED = 401;

    /** What a request answers. */
    public interface Callback {
        void onSuccess(JSONObject response);

        /** status is the HTTP status, 0 when the server could not be reached. */
        void onFailure(int status, String message);
    }

    /**
     * Creates threads as needed, so requests sent at the same time don't wait on each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String path, Callback callback) {
        send("GET", path, null, callback);
    }

    public void post(String path, JSONObject body, Callback callback) {
        send("POST", path, body, callback);
    }

    public void put(String path, JSONObject body, Callback callback) {
        send("PUT", path, body, callback);
    }

    public void delete(String path, Callback callback) {
        send("DELETE", path, null, callback);
    }

    public void send(String method, String path, JSONObject body, Callback callback) {
        // The check runs before anything is built, so no connection is opened, and the failure
        // still arrives on the main thread.
        if (ApiSettings.raiseUnauthorized) {
            mainHandler.post(() -> callback.onFailure(UNAUTHORIZED, "Unauthorized"));
            return;
        }
        // The base URL, token and timeout are read now, on the caller's thread, so a change made
        // after send returns does not affect this request.
        String url = AppConfig.getBaseUrl() + path;
        String token = AppConfig.getAuthToken();
        int timeout = ApiSettings.getTimeout();
        executor.execute(() -> {
            int status = 0;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestProperty("Accept", "application/json");
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // Responses of 400 and above carry their body on the error stream; getInputStream
                // would throw for them instead.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = read(in);
                connection.disconnect();
            } catch (Exception e) {
                // On any exception, status stays 0 unless the response code was already read, and
                // the exception message becomes the text passed on.
                text = String.valueOf(e.getMessage());
            }
            deliver(status, text, callback);
        });
    }

    private void deliver(int status, String text, Callback callback) {
        JSONObject json;
        try {
            // An empty body counts as {}, so a 204 still succeeds; text that isn't a JSON object
            // leaves json null.
            json = new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (Exception e) {
            json = null;
        }
        JSONObject response = json;
        if (status >= 200 && status < 300 && response != null) {
            mainHandler.post(() -> callback.onSuccess(response));
        } else {
            // Prefers the server's "error" field: a 404 with {"error":"not found"} yields "not
            // found", and a body that isn't JSON is passed on as is.
            String message = response == null ? text : response.optString("error", text);
            mainHandler.post(() -> callback.onFailure(status, message));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
