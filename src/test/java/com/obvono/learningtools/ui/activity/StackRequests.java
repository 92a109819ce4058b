/*
 * Helpers that call the server's flashcard stack endpoints over HttpURLConnection with the app's
 * current bearer token, so tests can create or inspect stacks without the UI. Each response body
 * is parsed as one JSON object.
 */
package com.obvono.learningtools.ui.activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.AppConfig;

/** Requests to the stand-in's flashcard stacks, straight from a test, as the signed-in user. */
public class StackRequests {
    public static JSONObject send(String method, String path, JSONObject body) throws Exception {
        // path is joined to the base URL as given, with no slash added.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + AppConfig.getAuthToken());
        // Only requests with a body switch on output; GET callers pass null.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection's getInputStream throws on an error status, so a failed request ends
        // the test with an exception. A body that is not a JSON object throws as well.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new stack of the user with the cards given as question, answer pairs; answers the stack's id. */
    public static long createStack(String name, String... sides) throws Exception {
        long id = send("POST", "flashcards/stacks", new JSONObject().put("name", name)).getJSONObject("stack").getLong("id");
        // sides is read in pairs: ("Q1", "A1", "Q2", "A2") posts two cards. An odd count throws on
        // the last unpaired question.
        for (int i = 0; i < sides.length; i += 2) {
            send("POST", "flashcards/stacks/" + id + "/cards",
                    new JSONObject().put("question", sides[i]).put("answer", sides[i + 1]));
        }
        return id;
    }

    public static JSONObject stack(long id) throws Exception {
        return send("GET", "flashcards/stacks/" + id, null).getJSONObject("stack");
    }
}
