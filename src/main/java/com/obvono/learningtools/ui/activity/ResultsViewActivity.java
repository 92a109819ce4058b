/*
 * Shows a finished test's results by hosting a ResultsViewFragment that receives this activity's
 * intent extras, and it handles the screen's toolbar actions and navigation requests. The extras
 * decide the title image, an optional subtitle and whether a retake menu item appears. Retaking
 * relaunches PracticeTestActivity with the same extras plus isRetake under request code 1, and any
 * result for that code closes this screen. Navigation either opens QuestionDayActivity and closes
 * this screen, or brings MainActivity forward with a targetName chosen per destination.
 */
package com.obvono.learningtools.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.ResultsViewFragment;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.NavigationListener;
import unnamed.SessionHolder;
import unnamed.ViewHost;

public class ResultsViewActivity extends VTActivity implements ComponentHolder, ViewHost {

  /**
   * Built in onCreate and cleared in onDestroy, so getComponent returns null outside that span.
   */
  public ActivityComponent activityComponent;
  public ResultsViewFragment resultsFragment;
  /**
   * Read once in onCreate from the showRetake extra, defaulting to false. onPrepareOptionsMenu
   * uses it to show or hide the retake item.
   */
  public boolean showRetake;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 is the retake launch in onOptionsItemSelected. Whatever result code comes
    // back, this screen closes.
    if (requestCode == 1) {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.TestResults);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_results_view);

    if (SessionHolder.getSession() == null) {
      finish();
    }

    ButterKnife.bind(this);

    activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
    activityComponent.inject(this);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    setupActionBar();

    if (this.getIntent().getStringExtra("subtitleText") != null) {
      setSubtitle(this.getIntent().getStringExtra("subtitleText"));
    }

    if (this.getIntent().getStringExtra("titleSvgName") != null) {
      setTitleSvg(this.getIntent().getStringExtra("titleSvgName"));
    } else {
      setTitleSvg("practice_tests.svg");
    }

    showRetake = getIntent().getBooleanExtra("showRetake", false);

    resultsFragment = new ResultsViewFragment();
    // The fragment gets the same extras bundle this activity was started with.
    resultsFragment.setArguments(this.getIntent().getExtras());

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment, resultsFragment)
        .commit();
  }

  @OnClick(R.id.call_vt)
  public void callVtClicked() {
    callContact(AnalyticsKeys.Screen.TestResults);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_results_view, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    activityComponent = null;
  }

  @OnClick(R.id.find_tutor)
  public void onFindTutorClicked() {
    analytics.logEvent(new AnalyticsKeys.Builder()
        .screen(AnalyticsKeys.Screen.TestResults)
        .action(AnalyticsKeys.Action.Selected)
        .category(AnalyticsKeys.Category.FindTutor)
        .build());

    Intent intent = new Intent(ResultsViewActivity.this, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, removing activities
    // above it and delivering this intent to it instead of creating a new instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("targetName", "FindTutor");
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();

    if (id == R.id.action_share) {
      resultsFragment.shareResults(false);
      return true;
    } else if (id == R.id.action_retake) {
      Bundle b = new Bundle();
      // Every extra this screen received is copied and isRetake=true is added. The launch uses
      // code 1, which onActivityResult answers by finishing.
      b.putAll(this.getIntent().getExtras());
      b.putBoolean("isRetake", true);

      Intent intent = new Intent(this, PracticeTestActivity.class);
      intent.putExtras(b);
      startActivityForResult(intent, 1);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // action_retake must exist in menu_results_view, because the item is used without a null
    // check.
    MenuItem item = menu.findItem(R.id.action_retake);
    item.setVisible(showRetake);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public ActivityComponent getComponent() {
    return activityComponent;
  }

  @Override
  public void onNavigate(NavigationListener.Destination destination, Bundle arguments) {
    // QuestionDay is handled apart from the others: arguments are forwarded if present, the choice
    // is logged, and this activity finishes right after starting the new one.
    if (destination == NavigationListener.Destination.QuestionDay) {
      Intent intent = new Intent(ResultsViewActivity.this, QuestionDayActivity.class);

      if (arguments != null) {
        intent.putExtras(arguments);
      }

      analytics.logEvent(new AnalyticsKeys.Builder()
          .screen(AnalyticsKeys.Screen.TestResults)
          .action(AnalyticsKeys.Action.Selected)
          .category(AnalyticsKeys.Category.Resources)
          .put(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.QuestionOfDay.getValue())
          .build());

      startActivity(intent);
      finish();
      return;
    }

    Intent intent = new Intent(ResultsViewActivity.this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String navArea = null;
    // Each list destination maps to a targetName string and logs its own screen type. Any other
    // destination leaves navArea null, so nothing is started below.
    switch (destination) {
      case PracticeTestList:
        navArea = "PracticeTest";
        analytics.logEvent(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.TestResults)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Resources)
            .put(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.PracticeTestList.getValue())
            .build());

        break;
      case DiagnosticTestList:
        navArea = "DiagnosticTest";
        analytics.logEvent(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.TestResults)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Resources)
            .put(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.DiagnosticTestList.getValue())
            .build());
        break;
      case FlashcardConceptList:
        navArea = "FlashcardByConcept";
        analytics.logEvent(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.TestResults)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Resources)
            .put(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.FlashcardConceptList.getValue())
            .build());
        break;
      case LearnConceptList:
        navArea = "LearnByConcept";
        analytics.logEvent(new AnalyticsKeys.Builder()
            .screen(AnalyticsKeys.Screen.TestResults)
            .action(AnalyticsKeys.Action.Selected)
            .category(AnalyticsKeys.Category.Resources)
            .put(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.LearnConceptList.getValue())
            .build());
        break;
      default:
        break;
    }

    // RESULT_OK is set for every destination reaching here, including one that falls to default
    // and starts nothing.
    setResult(Activity.RESULT_OK);

    if (navArea != null) {
      // Extras are layered: own extras first, then arguments, then targetName. A shared key
      // therefore takes its last value, so a targetName inside arguments is replaced by navArea.
      intent.putExtras(this.getIntent().getExtras());

      if (arguments != null) {
        intent.putExtras(arguments);
      }

      intent.putExtra("targetName", navArea);
      startActivity(intent);
    }
  }
}
