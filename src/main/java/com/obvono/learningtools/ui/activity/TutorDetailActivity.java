/*
 * Shows one tutor's details by hosting TutorDetailsFragment, which receives the launching intent's
 * extras as its arguments. Fragments reach the activity's dependency component through
 * getComponent and send title changes through onTitleUpdated; the component is dropped in
 * onDestroy. The call button routes to callContact tagged with the tutor-profile screen, and the
 * screen closes when no session is held.
 */
package com.obvono.learningtools.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.TutorDetailsFragment;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.NavigationListener;
import unnamed.SessionHolder;
import unnamed.TitleListener;
import unnamed.ViewHost;

public class TutorDetailActivity extends VTActivity implements ComponentHolder, TitleListener, ViewHost {
	public ActivityComponent activityComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreen(AnalyticsKeys.Screen.TutorProfile);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutor_details);

		if (SessionHolder.getSession() == null) {
			finish();
		}

		ButterKnife.bind(this);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		setupActionBar();
		setTitleSvg("find_a_tutor.svg");

		activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
		activityComponent.inject(this);

		// After recreation the fragment manager restores the fragment, so a new one is added only
		// on the first create.
		if (savedInstanceState == null) {
			TutorDetailsFragment detailFragment = new TutorDetailsFragment();
			detailFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, detailFragment).commit();
		}
	}

	@OnClick(R.id.call_tutoring)
	public void callVtClicked() {
		callContact(AnalyticsKeys.Screen.TutorProfile);
	}

	@Override
	public void onDestroy() {
		// The component is released before super.onDestroy, so getComponent returns null from that
		// point on.
		this.activityComponent = null;
		// The component is cleared before super.onDestroy, so getComponent returns null from then
		// on.
		super.onDestroy();
	}

	@Override
	public ActivityComponent getComponent() {
		return this.activityComponent;
	}

	@Override
	public void onNavigate(NavigationListener.Destination page, Bundle args) {
	}

	@Override
	public void onTitleUpdated(int section, String title) {
		// The section number is ignored; every update replaces the whole title.
		setTitleText(title);
	}
}
