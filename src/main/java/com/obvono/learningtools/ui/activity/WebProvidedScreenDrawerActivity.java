package com.obvono.learningtools.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;

import unnamed.AnalyticsKeys;
import unnamed.WebScreenFragment;

/**
 * A drawer screen that shows a page of the server in {@link WebScreenFragment}, signed in with the
 * user's token. Its extras ("webScreenUrl", "webScreenTitle", "webScreenAnalyticsScreen") are the
 * fragment's arguments.
 */
public class WebProvidedScreenDrawerActivity extends DrawerActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    setScreen((AnalyticsKeys.Screen) extras.getSerializable("webScreenAnalyticsScreen"));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);
    setupDrawer(null);
    setupActionBar(extras.getString("webScreenTitle", getString(R.string.app_name)), null);

    if (savedInstanceState == null) {
      WebScreenFragment fragment = new WebScreenFragment();
      fragment.setArguments(extras);
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }
  }
}
