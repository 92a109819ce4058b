/*
 * Connects the debug screen's layout to a DebugActivity. The constructor looks up 22 required
 * views in the given root and stores five of them as Button fields on the activity. It attaches a
 * click listener to every one of the 22 that forwards to a matching activity handler. Each view is
 * also kept in a field here so that unbind can later detach its listener. The constructor runs
 * once after the layout exists, and unbind may be called at most once afterwards; a second call
 * throws.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Holds the activity and one reference per bound view. Every field is set in the constructor and
 * nulled in unbind, so after unbind this object holds no views and no activity.
 */
public class DebugActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its already-unbound marker.
   */
  public DebugActivity target;

  /**
   * Views kept only so unbind can remove their listeners. The first five are the same objects
   * stored as Buttons on the activity; the rest have no field on the activity.
   */
  public View raiseUnauthorizedView;
  public View toggleTimeOutView;
  public View toggleSyncFlashcardsView;
  public View toggleMathRendererView;
  public View toggleQotdNotifyView;
  public View clearRateUsView;
  public View launchRecommendView;
  public View crashView;
  public View viewLogView;
  public View forceUsageCountView;
  public View resetRatedView;
  public View resetUpgradeView;
  public View resetLastProblemSubjectView;
  public View resetHasShownQotdPromptView;
  public View triggerQotdNotificationView;
  public View sendWarningView;
  public View sendErrorView;
  public View screenshotSyncDataView;
  public View screenshotPracticeTestListView;
  public View screenshotPracticeTestView;
  public View screenshotResultsView;
  public View clearMruView;

  /**
   * A failed lookup aborts the whole constructor, because findRequiredView throws an
   * IllegalStateException naming the field or method from its description string, and castView
   * throws likewise if the view is not a Button. The listeners call through the target parameter
   * captured here, not through this.target, so nulling this.target alone would not stop clicks
   * from reaching the activity.
   */
  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    // Reused for each binding: it is assigned inline inside the lookup call, then used for both
    // the field copy and the listener.
    View view;
    // The description strings only feed the exception message when lookup or cast fails. An id
    // renamed in the layout must be renamed here too, or the screen throws as soon as it is bound.
    target.raiseUnauthorized = Utils.castView(view = Utils.findRequiredView(source, R.id.raise_unauth, "field 'raiseUnauthorized' and method 'onRaiseClicked'"), R.id.raise_unauth, "field 'raiseUnauthorized'", Button.class);
    raiseUnauthorizedView = view;
    // The debouncing listener drops a second click that arrives before the main thread runs the
    // re-enable it posted, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onRaiseClicked();
      }
    });
    target.toggleTimeOut = Utils.castView(view = Utils.findRequiredView(source, R.id.toggle_timeout, "field 'toggleTimeOut' and method 'onToggleTimeoutClicked'"), R.id.toggle_timeout, "field 'toggleTimeOut'", Button.class);
    toggleTimeOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onToggleTimeoutClicked();
      }
    });
    target.toggleSyncUserFlashcardsAlways = Utils.castView(view = Utils.findRequiredView(source, R.id.toggle_sync_user_fc_always, "field 'toggleSyncUserFlashcardsAlways' and method 'onToggleSyncUserFlashcardsAlwaysButtonClicked'"), R.id.toggle_sync_user_fc_always, "field 'toggleSyncUserFlashcardsAlways'", Button.class);
    toggleSyncFlashcardsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onToggleSyncUserFlashcardsAlwaysButtonClicked();
      }
    });
    target.toggleMathRenderer = Utils.castView(view = Utils.findRequiredView(source, R.id.toggle_math_renderer, "field 'toggleMathRenderer' and method 'onToggleMathRenderer'"), R.id.toggle_math_renderer, "field 'toggleMathRenderer'", Button.class);
    toggleMathRendererView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onToggleMathRenderer();
      }
    });
    target.toggleQotdNotifyEveryMinute = Utils.castView(view = Utils.findRequiredView(source, R.id.toggle_qotd_notify_every_minute, "field 'toggleQotdNotifyEveryMinute' and method 'onToggleQotdNotifyEveryMinute'"), R.id.toggle_qotd_notify_every_minute, "field 'toggleQotdNotifyEveryMinute'", Button.class);
    toggleQotdNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onToggleQotdNotifyEveryMinute();
      }
    });
    // From here on the views have no activity field. The description names only the handler, and
    // the view is used without a cast, so any view type is accepted.
    view = Utils.findRequiredView(source, R.id.btn_clear_rate_us_state, "method 'onClearRateUsOptOutClicked'");
    clearRateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClearRateUsOptOutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_launch_recommend, "method 'onLaunchRecommendClicked'");
    launchRecommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onLaunchRecommendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.force_crash, "method 'onCrashClicked'");
    crashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onCrashClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_log, "method 'onViewLogClicked'");
    viewLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        // The only handler that receives the clicked view, passed through unchanged.
        target.onViewLogClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.force_usage_count, "method 'onForceUsageCount'");
    forceUsageCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onForceUsageCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_rated, "method 'onResetRatedClicked'");
    resetRatedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onResetRatedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_ask_upgrade, "method 'onResetUpgradeClicked'");
    resetUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onResetUpgradeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_last_problem_subject, "method 'onResetLastProblemSubjectClicked'");
    resetLastProblemSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onResetLastProblemSubjectClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_has_shown_qotd_prompt, "method 'onResetHasShownQotdPrompt'");
    resetHasShownQotdPromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onResetHasShownQotdPrompt();
      }
    });
    view = Utils.findRequiredView(source, R.id.trigger_qotd_notification, "method 'onTriggerQotdNotification'");
    triggerQotdNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onTriggerQotdNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_warning, "method 'onSendWarningClicked'");
    sendWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onSendWarningClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_error, "method 'onSendErrorClicked'");
    sendErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onSendErrorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot_sync_data, "method 'onScreenshotSyncData'");
    screenshotSyncDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onScreenshotSyncData();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot_practice_test_list, "method 'onScreenshotPracticeTestListClicked'");
    screenshotPracticeTestListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onScreenshotPracticeTestListClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot_practice_test, "method 'onScreenshotPracticeTestClicked'");
    screenshotPracticeTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onScreenshotPracticeTestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.screenshot_results, "method 'onScreenshotResultsClicked'");
    screenshotResultsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onScreenshotResultsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_mru, "method 'onClearMRUClicked'");
    clearMruView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClearMRUClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DebugActivity target = this.target;
    // Guards against unbinding twice. Because this.target is nulled immediately after, a second
    // call always lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five fields set by castView in the constructor exist on the activity; the other 17
    // bindings were listener-only.
    target.raiseUnauthorized = null;
    target.toggleTimeOut = null;
    target.toggleSyncUserFlashcardsAlways = null;
    target.toggleMathRenderer = null;
    target.toggleQotdNotifyEveryMinute = null;

    // Removing listeners matters because each anonymous listener captured the activity, and
    // nulling the field afterwards leaves this binding holding no view either. Any view added to
    // the constructor needs the same pair of lines here, or its listener keeps referencing the
    // activity after unbind.
    raiseUnauthorizedView.setOnClickListener(null);
    raiseUnauthorizedView = null;
    toggleTimeOutView.setOnClickListener(null);
    toggleTimeOutView = null;
    toggleSyncFlashcardsView.setOnClickListener(null);
    toggleSyncFlashcardsView = null;
    toggleMathRendererView.setOnClickListener(null);
    toggleMathRendererView = null;
    toggleQotdNotifyView.setOnClickListener(null);
    toggleQotdNotifyView = null;
    clearRateUsView.setOnClickListener(null);
    clearRateUsView = null;
    launchRecommendView.setOnClickListener(null);
    launchRecommendView = null;
    crashView.setOnClickListener(null);
    crashView = null;
    viewLogView.setOnClickListener(null);
    viewLogView = null;
    forceUsageCountView.setOnClickListener(null);
    forceUsageCountView = null;
    resetRatedView.setOnClickListener(null);
    resetRatedView = null;
    resetUpgradeView.setOnClickListener(null);
    resetUpgradeView = null;
    resetLastProblemSubjectView.setOnClickListener(null);
    resetLastProblemSubjectView = null;
    resetHasShownQotdPromptView.setOnClickListener(null);
    resetHasShownQotdPromptView = null;
    triggerQotdNotificationView.setOnClickListener(null);
    triggerQotdNotificationView = null;
    sendWarningView.setOnClickListener(null);
    sendWarningView = null;
    sendErrorView.setOnClickListener(null);
    sendErrorView = null;
    screenshotSyncDataView.setOnClickListener(null);
    screenshotSyncDataView = null;
    screenshotPracticeTestListView.setOnClickListener(null);
    screenshotPracticeTestListView = null;
    screenshotPracticeTestView.setOnClickListener(null);
    screenshotPracticeTestView = null;
    screenshotResultsView.setOnClickListener(null);
    screenshotResultsView = null;
    clearMruView.setOnClickListener(null);
    clearMruView = null;
  }
}
