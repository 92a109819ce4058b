/*
 * Stand-in for the Play-services availability check (the push service needs Play services): here
 * they always count as available, so no resolution dialog is ever shown.
 */
package com.obvono.common.services;

import android.app.Activity;
import android.content.Intent;

public class VTGooglePlayServicesChecker {
    public enum Result {
        SUCCESS,
        /** A resolution dialog is up; its answer comes to onActivityResult (request 205). */
        PENDING_PLAY_SERVICES_USER_RESOLUTION
    }

    public Result check(Activity activity) {
        return Result.SUCCESS;
    }

    /** The resolution dialog's answer: the deferred start-up steps run next. */
    public void onActivityResult(Activity activity, int resultCode, Intent data, Runnable next) {
        next.run();
    }
}
