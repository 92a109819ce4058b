/*
 * Shows the find-a-tutor screen inside the shared drawer layout. It sets the title and drawer
 * section, then places a FindTutorFragment built from the intent's extras.
 */
package com.obvono.learningtools.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.FindTutorFragment;

import unnamed.AnalyticsKeys;

public class FindTutorDrawerActivity extends DrawerActivity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.FindTutor);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);

    setTitleWithIcon(R.string.drawer_find_tutor, "find_a_tutor.svg");
    setupDrawer(DrawerSection.FindTutor);

    final Fragment fragment = new FindTutorFragment();
    // The intent's extras are passed on whole. The launchFromDrawer=false default applies only
    // when the intent carried no extras at all, so extras that lack that key leave it unset.
    if (getIntent().getExtras() != null) {
      fragment.setArguments(getIntent().getExtras());
    } else {
      final Bundle args = new Bundle();
      args.putBoolean("launchFromDrawer", false);
      fragment.setArguments(args);
    }
    // On recreation the fragment manager restores the existing fragment, so the new one is swapped
    // into R.id.fragment only on the first onCreate.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }
  }
}
