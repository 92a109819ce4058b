/*
 * Stand-in for the push-notification service: the device token it would hand out is made here once
 * and kept in the preferences. Registering and unregistering that token with the app's server (the
 * "push/tokens" requests) are real.
 */
package com.obvono.common.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import unnamed.ApiClient;
import unnamed.VtCallback;
import unnamed.VtErrorStatus;

public class VtPushNotificationManager {
    /** The answer of registerToken: the token and whether the server took it. */
    public interface RegisterCallback {
        void onRegistered(String token, boolean registered);
    }

    private final ApiClient api;
    private final SharedPreferences preferences;
    private final String packageName;

    public VtPushNotificationManager(Context context, ApiClient api) {
        this.api = api;
        this.packageName = context.getPackageName();
        this.preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    /** Unregisters the token last registered for the package; answers whether one was removed. */
    public void unregisterToken(String packageName, VtCallback<Boolean> callback) {
        String previous = preferences.getString("registered:" + packageName, null);
        if (previous == null) {
            callback.onVtSuccess(false);
            return;
        }
        api.delete("push/tokens/" + previous, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                preferences.edit().remove("registered:" + packageName).apply();
                callback.onVtSuccess(response.optBoolean("unregistered"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onVtError(new VtErrorStatus(status, message));
            }
        });
    }

    /** Registers the device's current token for this app with the server. */
    public void registerToken(RegisterCallback callback) {
        String token = deviceToken();
        JSONObject body = new JSONObject();
        try {
            body.put("token", token).put("packageName", packageName);
        } catch (JSONException e) {
            callback.onRegistered(token, false);
            return;
        }
        api.post("push/tokens", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                preferences.edit().putString("registered:" + packageName, token).apply();
                callback.onRegistered(token, true);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onRegistered(token, false);
            }
        });
    }

    private String deviceToken() {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
