/*
 * Stand-in for the deep-link service's SDK (Branch): a session's referring parameters are the query
 * parameters of the link the app was opened with, answered on the main thread.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static final Branch INSTANCE = new Branch();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Branch getInstance() {
        return INSTANCE;
    }

    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        JSONObject referringParams = error == null ? params : null;
        BranchError initError = error;
        mainHandler.post(() -> listener.onInitFinished(referringParams, initError));
    }
}
