/*
 * Takes a practice or diagnostic test: hosts a PracticeTestFragment that receives this activity's
 * intent extras as its arguments. When the fragment asks for the results of the submitted test,
 * the results screen opens with them and this screen closes.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.ErrorLogger;
import unnamed.NavigationListener;
import unnamed.SessionHolder;
import unnamed.ViewHost;

public class PracticeTestActivity extends VTActivity implements ComponentHolder, ViewHost {

  public ActivityComponent activityComponent;
  public PracticeTestFragment testFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A caller can pass its own analytics screen in the intent; without one, PracticeTest is
    // recorded.
    AnalyticsKeys.Screen screen = (AnalyticsKeys.Screen) getIntent().getSerializableExtra("analyticsScreen");
    setScreen(screen != null ? screen : AnalyticsKeys.Screen.PracticeTest);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_practice_test);

    if (SessionHolder.getSession() == null) {
      finish();
    }

    activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    String titleSvgName = getIntent().getStringExtra("titleSvgName");
    setTitleWithIcon(R.string.title_activity_practice_test, titleSvgName != null ? titleSvgName : "practice_tests.svg");

    // On first creation the fragment gets the intent extras, or an empty Bundle so its arguments
    // are never null. After re-creation the fragment manager has already restored the fragment, so
    // it is looked up rather than added a second time.
    if (savedInstanceState == null) {
      testFragment = new PracticeTestFragment();
      testFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment, testFragment).commit();
    } else {
      testFragment = (PracticeTestFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
  }

  @Override
  public ActivityComponent getComponent() {
    return activityComponent;
  }

  @Override
  public void onNavigate(NavigationListener.Destination destination, Bundle options) {
    // The options, typically the submitted test's results, become the results screen's extras.
    // This screen finishes, so Back from the results does not return to the finished test.
    if (destination == NavigationListener.Destination.TestResults) {
      Intent intent = new Intent(this, ResultsViewActivity.class);
      if (options != null) {
        intent.putExtras(options);
      }
      startActivity(intent);
      finish();
    } else {
      // Any other destination is only logged and the test stays open.
      ErrorLogger.logError("PracticeTestActivity does not open %s", destination);
    }
  }
}
