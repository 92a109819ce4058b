/*
 * Gives the app's screens a shared base: before super.onCreate it injects dependencies and makes
 * sure a session exists, and it reports the chosen analytics screen on each start. It replaces the
 * action bar's title area with a custom view of icon, title, subtitle, spacer and spinner, and
 * routes clicks on the first three to the onActionBarClick hook. Two reusable progress dialogs can
 * be shown and hidden, one optionally after a delay through a timer. Navigation and retries pass
 * through requireConnection, which runs the action at once when online or loops through a
 * non-cancelable exit, retry or settings dialog until it can. The destroyed flag makes every later
 * show call a no-op once the activity is gone.
 */
package com.obvono.learningtools.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.dialog.AboutDialog;

import unnamed.ActionBarHost;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import androidx.core.content.ContextCompat;
import unnamed.ConnectivityUtil;
import unnamed.ContactListener;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.NavigationListener;
import unnamed.ProgressHost;
import unnamed.ScreenTracker;
import unnamed.SessionFactory;
import unnamed.SessionHolder;
import unnamed.SessionInfo;
import unnamed.StringUtils;
import unnamed.ViewHost;

public class VTActivity extends AppCompatActivity implements ProgressHost, NavigationListener, ActionBarHost, ContactListener {

    /**
     * Filled by the activity component's inject call in onCreate, so these are null until then.
     */
    @Inject public SessionInfo sessionInfo;
    @Inject public SessionFactory sessionFactory;
    @Inject public ScreenTracker screenTracker;

    public AnalyticsTracker analytics;
    /**
     * When true, onCreateOptionsMenu skips adding the About menu.
     */
    public boolean aboutHidden;

    public AnalyticsKeys.Screen currentScreen;
    /**
     * Set by setScreen; reportScreen tracks a view only while this is true, and nothing here
     * clears it, so each onStart reports again.
     */
    public boolean reportPending;
    public boolean spinnerVisible;
    /**
     * Stored by setupActionBar and handed to the onSubtitleSet hook; setSubtitle does not touch
     * it.
     */
    public String subtitleKey;
    public String titleText;
    public String subtitleText;
    public String secondaryText;
    public String titleSvgName;

    /**
     * Becomes true only after super.onDestroy returns; the show methods check it so no dialog is
     * shown on a finished activity.
     */
    public boolean destroyed = false;

    public SvgImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public View spacerView;
    public Spinner spinner;
    public ProgressDialog progressDialog;
    public ProgressDialog networkDialog;
    /**
     * Remembers the screen of a call that had to wait for the phone permission, so
     * onRequestPermissionsResult can retry it.
     */
    public AnalyticsKeys.Screen pendingCallScreen;
    /**
     * Non-null only while a delayed progress dialog is pending; a second delayed request made
     * meanwhile does not start another timer.
     */
    public CountDownTimer delayTimer;

    public static boolean isActivityDestroyed(Activity activity) {
        // Any activity that is not a VTActivity is reported as not destroyed.
        return activity instanceof VTActivity && ((VTActivity) activity).hasBeenDestroyed();
    }

    private void onIconClick(View v) {
        onActionBarClick();
    }

    private void onTitleClick(View v) {
        onActionBarClick();
    }

    private void onSubtitleClick(View v) {
        onActionBarClick();
    }

    private void navigateTo(Destination destination, Bundle options) {
        // The destination is handed on only when this activity also implements ViewHost; otherwise
        // an error is logged and nothing happens.
        if (this instanceof ViewHost) {
            ((ViewHost)this).onNavigate(destination, options);
        } else {
            ErrorLogger.logError("VT Activity asked to navigate to %s but this activity does not implement ProvidesConnectedNavigation", destination);
        }
    }

    private void onExitClicked(DialogInterface dialog, int id) {
        dialog.cancel();
        // Finishes this activity together with the activities below it in the task that share its
        // affinity.
        finishAffinity();
    }

    private void onRetryClicked(final Runnable action, DialogInterface dialog, int id) {
        // The progress dialog covers the 500 ms wait; requireConnection dismisses it again before
        // rechecking, so retries can repeat until the device is online.
        showNetworkDialog(R.string.progress_retry_network);
        dialog.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retryCheck(action);
            }
        }, 500);
    }

    private void retryCheck(Runnable action) {
        requireConnection(action);
    }

    private void onSettingsClicked(final Runnable action, DialogInterface dialog, int id) {
        // Opens the system settings screen; the connection is checked again 500 ms later, and if
        // still offline the no-network dialog comes back.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialog.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsCheck(action);
            }
        }, 500);
    }

    private void settingsCheck(Runnable action) {
        requireConnection(action);
    }

    /**
     * Static access to the dialog field, used by the delayed timer's onFinish.
     */
    public static ProgressDialog getProgressDialog(VTActivity context) {
        return context.progressDialog;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public String getSubtitleKey() {
        return subtitleKey;
    }

    public final void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            //if there was any issue around the progress bar showing we dont want to crash.
            try {
                networkDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        // Cancelling the pending timer first means a delayed dialog never pops up after
        // hideProgress was called.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            //if there was any issue around the progress bar showing we don't want to crash.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // failures while dismissing are ignored
            }
        }
    }

    public boolean hasBeenDestroyed() {
        return destroyed;
    }

    @Override
    public void showProgress(int messageResource) {
        showProgressDialog(messageResource);
    }

    /**
     * Does nothing when a session is already held, so it is cheap to call on every onCreate.
     */
    public final void ensureSession() {
        if (SessionHolder.getSession() == null) {
            // An account token already in preferences is kept; the one from sessionInfo is written
            // only when none is stored yet.
            if (AppConfig.instance.getPreferences().getAccountToken() == null) {
                String accountToken = sessionInfo.getToken();
                boolean isGuest = sessionInfo.isGuest();
                AppConfig.instance.setAccount(accountToken, isGuest);
            }
            long sessionId = sessionInfo.getSessionId();
            SessionHolder.setSession(sessionFactory.createSession(sessionId));
        }
    }

    public void reportScreen() {
        // Needs both a screen and the report flag; setScreen(screen, false) lets a screen be
        // recorded without a view event.
        if (currentScreen != null && reportPending) {
            analytics.track(new AnalyticsKeys.Builder().screen(currentScreen)
                    .action(AnalyticsKeys.Action.View)
                    .build());
        }
    }

    public void setScreen(AnalyticsKeys.Screen screen) {
        setScreen(screen, true);
    }

    /**
     * Sets the screen without tracking anything; the report happens at the next onStart through
     * reportScreen.
     */
    public void setScreen(AnalyticsKeys.Screen screen, boolean markForReport) {
        currentScreen = screen;
        reportPending = markForReport;
    }

    public void setSubtitle(String subtitle) {
        subtitleText = subtitle;

        // Before setupActionBar has installed the custom view, the subtitle goes to the plain
        // action bar, if there is one.
        if (subtitleView == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(subtitle);
            }
            return;
        }

        // A blank subtitle hides both the subtitle and its spacer; a null subtitle is shown as an
        // empty string.
        subtitleView.setVisibility(StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);
        spacerView.setVisibility(StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle == null ? "" : subtitle);
    }

    /**
     * Hook called by setupActionBar with the subtitle key; empty here for subclasses to fill.
     */
    public void onSubtitleSet(String subtitleString) {
    }

    /**
     * Hook reached by clicks on the custom icon, title and subtitle; empty by default.
     */
    public void onActionBarClick() {
    }

    public final void showNetworkDialog(int resId) {
        if (hasBeenDestroyed()) {
            return;
        }
        // One network dialog is created lazily and reused, so a repeat call only changes the
        // message of the dialog already on screen.
        if(networkDialog == null) {
            networkDialog = DeviceInfo.createProgressDialog(this);
        }
        if (networkDialog != null) {
            networkDialog.setMessage(getString(resId));
            if (!networkDialog.isShowing()) {
                try {
                    networkDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logWarning("Exception trying to show dialog: %s", e.getMessage());
                }
            }
        }
    }

    public void showProgressDialog(int messageResource) {
        showProgressDialog(messageResource, 0);
    }

    /**
     * A delay of 0 shows the dialog at once; any other value waits that many milliseconds through
     * a CountDownTimer.
     */
    public void showProgressDialog(int messageResource, long delay) {
        if (hasBeenDestroyed()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = DeviceInfo.createProgressDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.setMessage(getString(messageResource));
            if (!progressDialog.isShowing()) {
                try {
                    if (delay != 0) {
                        if (delayTimer == null) {
                            // The tick interval is one more than the duration, so onTick never
                            // fires; with a delay of 300 the interval is 301 and only onFinish
                            // runs, after 300 ms.
                            delayTimer = new CountDownTimer(delay, delay + 1) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    // Clearing the field lets a later delayed request start a new
                                    // timer; the destroyed check stops the dialog showing on a
                                    // closed activity.
                                    delayTimer.cancel();
                                    delayTimer = null;
                                    if (!hasBeenDestroyed()) {
                                        getProgressDialog(VTActivity.this).show();
                                    }
                                }
                            }.start();
                        }
                    } else {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    // failing to show the dialog is ignored
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void setSpinnerVisible(boolean visible) {
        spinnerVisible = visible;
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        spacerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int stringRes) {
        String titleText = getString(stringRes);
        setTitleText(titleText);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Below API 25 the night bits are cleared from the override; for example uiMode 0x21, a
        // normal type in night mode, masked with ~0x30 leaves 0x01.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void setTitleText(String title) {
        this.titleText = title;
        // Without an action bar the title is only stored; with one, it goes to the custom title
        // view once setupActionBar has installed it, or else to the standard title.
        if (getSupportActionBar() != null) {
            if (this.titleView == null) {
                getSupportActionBar().setTitle(title);
            } else {
                this.titleView.setText(title);
            }
        }
    }

    public String getTitleText() {
        return titleText;
    }

    public void requireConnection(Runnable action) {
        // Closing the network dialog first ends the wait that a retry started before the
        // connection is checked.
        dismissNetworkDialog();
        if (ConnectivityUtil.isConnected()) {
            action.run();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_connectivity));
            // Not cancelable, so the user must choose exit, retry or settings; retry and settings
            // keep the same action so it still runs once a connection appears.
            AlertDialog dialog = builder.setCancelable(false).setNegativeButton(R.string.button_exit_app, (d, id) ->
                    onExitClicked(d, id)).setNeutralButton(R.string.button_retry, (d, id) -> onRetryClicked(action, d, id)).setPositiveButton(R.string.button_settings, (d, id) -> onSettingsClicked(action, d, id)).create();
            View wrapView = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            TextView textView = wrapView.findViewById(R.id.wrap_text);
            textView.setText(getString(R.string.no_network));
            dialog.setView(wrapView);
            // The dialog is built even after destruction but shown only while the activity is
            // alive.
            if(!hasBeenDestroyed()){
                dialog.show();
            }
        }
    }

    @Override
    public void callContact(AnalyticsKeys.Screen screen) {
        pendingCallScreen = screen;
        // The screen is saved before the permission check so a grant can replay this call.
        String[] permission = {Manifest.permission.CALL_PHONE};
        // With the permission already held, the contact is tracked and the call is placed
        // straight away.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, permission)) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(screen)
                    .action(AnalyticsKeys.Action.Contact)
                    .category(AnalyticsKeys.Category.Call)
                    .put(AnalyticsKeys.Key.Type, "Acme Learning")
                    .build());
            DeviceInfo.callTutoring(this);
        } else {
            // The request code 10101 is the one onRequestPermissionsResult matches before
            // replaying the call.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.message_allow_phone), 10101, permission);
        }
    }

    @Override
    public void navigate(Destination destination, Bundle options) {
        // Navigation waits for a connection; when offline it runs only after retry or settings
        // finds one.
        requireConnection(() -> navigateTo(destination, options));
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is reset in case the instance is created again; injection and ensureSession
        // come before super.onCreate so fields and session are ready for whatever super.onCreate
        // restores.
        this.destroyed = false;
        ActivityModule module = new ActivityModule(this);
        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(module).inject(this);
        analytics = LearningToolsApplication.getApplicationInstance().getComponent().analyticsTracker();
        ensureSession();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!aboutHidden) {
            // Checking for an existing About item keeps a menu that already has one from getting a
            // second.
            if (menu.findItem(R.id.action_about) == null) {
                getMenuInflater().inflate(R.menu.menu_about_only, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the dialogs are dropped so its onFinish cannot show a
        // dialog that was set to null.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                   progressDialog.dismiss();
                }
                // The field is cleared only if dismissing did not throw.
                progressDialog = null;
            } catch (Exception e) {
                // failures while dismissing are ignored
            }
        }

        if (networkDialog != null) {
            try {
                if (networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                networkDialog = null;
            } catch (Exception e) {
                // failures while dismissing are ignored
            }
        }

        // The flag is set only after the superclass has finished destroying.
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, LearningPreferencesActivity.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_about:
                FragmentManager fm = getSupportFragmentManager();
                new AboutDialog().show(fm, "about");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the phone permission for request 10101 replays the call; the second
        // callContact then finds the permission held and places the call.
        if (requestCode == 10101 && permissions.length > 0 && permissions[0].equals(Manifest.permission.CALL_PHONE) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callContact(pendingCallScreen);
        }
        // The result is also handed to EasyPermissions with this activity as receiver, for any
        // handling that library does with it.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an application instance the activity closes itself rather than run without its
        // dependencies.
        if (LearningToolsApplication.getApplicationInstance() == null) {
            ErrorLogger.logInfo("Exiting app due to application no longer being valid");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen tracker gets this activity only once a screen has been set.
        if (currentScreen != null && screenTracker != null) {
            screenTracker.track(this);
        }
        reportScreen();
    }

    public void setupActionBar() {
        // With no title or subtitle key, the custom view starts from the activity's own title and
        // the action bar's current subtitle.
        setupActionBar(null, null);
    }

    public void setupActionBar(String title, String subtitleKey) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //this creates the empty view which consists of icon, title and subtitle
            //see XML for title_svg_icon for actual view items
            View svgIconView = LayoutInflater.from(this).inflate(R.layout.title_svg_icon, null);

            // These fields stay null until this runs with an action bar, which is why setSubtitle,
            // setTitleText and setTitleSvg check for null first.
            iconView = svgIconView.findViewById(R.id.action_bar_icon);
            titleView = svgIconView.findViewById(R.id.action_bar_title);
            subtitleView = svgIconView.findViewById(R.id.action_bar_subtitle);
            spacerView = svgIconView.findViewById(R.id.spacer);
            spinner = svgIconView.findViewById(R.id.action_bar_spinner);
            toolbarLogo = svgIconView.findViewById(R.id.action_bar_logo);

            //set the listeners against the item clicks
            iconView.setClickable(true);
            iconView.setOnClickListener(VTActivity.this::onIconClick);
            titleView.setClickable(true);
            titleView.setOnClickListener(VTActivity.this::onTitleClick);
            subtitleView.setClickable(true);
            subtitleView.setOnClickListener(VTActivity.this::onSubtitleClick);

            // The activity's current title fills the custom title view at once.
            if (getTitle() != null) {
                titleView.setText(getTitle());
            }
            //without a subtitle, hide both the subtitle and the spacer
            if (actionBar.getSubtitle() == null) {
                subtitleView.setVisibility(View.GONE);
                spacerView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(actionBar.getSubtitle());
            }
            // Spinner and icon start hidden; setSpinnerVisible and setTitleSvg show them later.
            spinner.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            //recolor the spinner while its here
            Drawable spinnerDrawable = spinner.getBackground().getConstantState().newDrawable();
            spinnerDrawable.setColorFilter(ContextCompat.getColor(this, R.color.NavSubText), PorterDuff.Mode.SRC_ATOP);
            spinner.setBackground(spinnerDrawable);

            //we rewrite the action bar...
            actionBar.setDisplayShowTitleEnabled(false); //prevents any default title/subtitle from flashing
            actionBar.setCustomView(svgIconView); //injects our custom view
            actionBar.setDisplayShowCustomEnabled(true); //and finally puts it in the toolbar

            // The title is applied after the custom view is installed, so setTitleText writes to
            // the custom title view.
            if (title != null) {
                setTitleText(title);
            }

            // A null key leaves any earlier subtitleKey in place and skips the hook.
            if (subtitleKey != null) {
                this.subtitleKey = subtitleKey;
                onSubtitleSet(subtitleKey);
            }
        }
    }

    public void setupActionBar(int titleRes, String subtitleKey) {
        setupActionBar(getString(titleRes), subtitleKey);
    }

    public AnalyticsKeys.Screen getCurrentScreen() {
        return currentScreen;
    }

    /** Sets up the action bar with the title and the SVG icon beside it. */
    public void setTitleWithIcon(int titleRes, String svgName) {
        // The action bar is set up first so iconView exists when the SVG is applied.
        setupActionBar(titleRes, null);
        setTitleSvg(svgName);
    }

    /** Shows the SVG asset as the action bar's icon. */
    public void setTitleSvg(String svgName) {
        titleSvgName = svgName;
        // Without the custom view, or with a null name, the name is only stored and nothing is
        // shown.
        if (iconView != null && svgName != null) {
            iconView.setSvgName(svgName);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public String getTitleSvgName() {
        return titleSvgName;
    }

    // The logo an open drawer shows in the action bar, and the back press a drawer screen
    // hands on once it has swallowed the first one
    public SvgImageView toolbarLogo;

    /**
     * Passes the press straight to onBackPressed; nothing is swallowed here.
     */
    public void handleFirstBackPress() {
        onBackPressed();
    }

    /** Runs the task in a later message of the main thread. */
    public void scheduleTask(Runnable task) {
        // Posting to the main looper defers the task until after the current message, even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs the action once the screen's prompt, if it shows one, has been answered; this screen
     * shows none, so the action runs at once.
     */
    public void runAfterPrompt(Runnable action) {
        action.run();
    }
}
