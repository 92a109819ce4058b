/*
 * Lets the user pick a problem subject by hosting SelectProblemSubjectFragment with this
 * activity's extras, and reports the outcome through eventBus. A chosen subject is wrapped in a
 * SubjectSelection and posted before the activity finishes. Leaving by the back key or the toolbar
 * home item posts a SubjectSelection holding null instead. During a search the title image becomes
 * x_in_circle.svg, and clearing restores the intent's image and the select-subject title.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.SelectProblemSubjectFragment;

import unnamed.AnalyticsKeys;
import unnamed.ActivityModule;
import javax.inject.Inject;
import unnamed.Subject;
import unnamed.SubjectSelection;
import org.greenrobot.eventbus.EventBus;

public class SelectProblemSubjectActivity extends SearchableVTActivity {

  /**
   * Filled by the inject call in onCreate, so it must not be used before then.
   */
  @Inject public EventBus eventBus;
  public String titleSvgName;

  /**
   * Forwards to clearSearch so the title reset below also runs.
   */
  @Override
  public void onSearchCleared() {
    clearSearch();
  }

  @OnClick(R.id.call_vt)
  public void callVtClicked() {
    callContact(AnalyticsKeys.Screen.SelectSubject);
  }

  @Override
  public void clearSearch() {
    // Null when the intent had no titleSvgName extra, in which case the current image stays.
    if (titleSvgName != null) {
      setTitleSvg(titleSvgName);
    }

    setTitleText(getString(R.string.title_activity_select_subject));
    super.clearSearch();
  }

  @Override
  public void applySearch(String query) {
    super.applySearch(query);

    setTitleSvg("x_in_circle.svg");
  }

  public void submitSubject(String name, long id) {
    Subject subject = new Subject();
    subject.setId(id);
    subject.setName(name);
    // Only id and name are set on the Subject, and it is posted before finish.
    eventBus.post(new SubjectSelection(subject));
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // A null selection marks leaving without a choice; onOptionsItemSelected posts the same for
    // the home item.
    eventBus.post(new SubjectSelection(null));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.SelectSubject);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_problem_subject);

    ButterKnife.bind(this);

    LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this)).inject(this);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    setupActionBar();

    titleSvgName = this.getIntent().getStringExtra("titleSvgName");

    if (titleSvgName != null) {
      setTitleSvg(titleSvgName);
    }

    String titleText = this.getIntent().getStringExtra("titleText");
    if (titleText != null) {
      setTitleText(titleText);
    }

    setSubtitle(getString(R.string.title_activity_select_subject));

    Fragment frag = new SelectProblemSubjectFragment();
    frag.setArguments(this.getIntent().getExtras());

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment, frag)
        .commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_search_only, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @OnClick(R.id.find_tutor)
  public void onFindTutorClicked() {
    analytics.logEvent(new AnalyticsKeys.Builder()
        .screen(AnalyticsKeys.Screen.SelectSubject)
        .action(AnalyticsKeys.Action.Selected)
        .category(AnalyticsKeys.Category.FindTutor)
        .build());

    Intent intent = new Intent(SelectProblemSubjectActivity.this, MainActivity.class);

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("targetName", "FindTutor");
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      eventBus.post(new SubjectSelection(null));
    }

    return super.onOptionsItemSelected(item);
  }
}
