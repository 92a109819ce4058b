/*
 * Lists tutors in one pane or, when the layout has a detail_fragment container, next to a detail
 * pane. A tutor picked in the list arrives through onNavigate: with a detail pane the existing
 * fragment reloads in place with the given args, otherwise TutorDetailActivity is started, with a
 * shared-element transition on the selected image and name when the list can supply them.
 * Fragments report title parts through onTitleUpdated, and the stored parts are combined into the
 * action-bar title. The zip code and subject name extras set the title and subtitle, and
 * reportScreen sends a view event tagged with the subject name.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.TutorDetailsFragment;
import com.obvono.learningtools.ui.fragment.TutorListFragment;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.NavigationListener;
import unnamed.ScreenHost;
import androidx.core.util.Pair;
import unnamed.SessionHolder;
import unnamed.StringUtils;
import unnamed.TitleListener;
import unnamed.ViewHost;

public class TutorListActivity extends VTActivity implements ViewHost, ComponentHolder, TitleListener, ScreenHost {
	public ActivityComponent activityComponent;
	public TutorListFragment listFragment;
	/**
	 * A non-null detailFragment marks two-pane mode; onNavigate relies on it to choose between
	 * reloading in place and starting a new activity.
	 */
	public TutorDetailsFragment detailFragment;

	/**
	 * Null in the single-pane layout; otherwise it is shown, and the hint hidden, once a tutor is
	 * picked.
	 */
	public FrameLayout detailContainer;
	public TextView selectTutorHint;

	/**
	 * Both parts are kept between calls so each update rebuilds the title from the latest value of
	 * each.
	 */
	public String primaryTitlePart;
	public String secondaryTitlePart;
	public String subjectName;

	@Override
	public void reportScreen() {
		// The event carries the subjectName field, which onCreate reads from the intent.
		analytics.track(new AnalyticsKeys.Builder()
			.screen(currentScreen)
			.action(AnalyticsKeys.Action.View)
			.put(AnalyticsKeys.Key.SubjectName, subjectName)
			.build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreen(AnalyticsKeys.Screen.TutorList);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutor_list);
		ButterKnife.bind(this);

		if (SessionHolder.getSession() == null) {
			finish();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		setupActionBar();
		setTitleSvg("find_a_tutor.svg");

		activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
		activityComponent.inject(this);

		// On recreation listFragment is never looked up and stays null, so a later single-pane
		// navigation starts the detail activity without the transition.
		if (savedInstanceState != null) {
			detailFragment = (TutorDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
			if (detailFragment != null) {
				detailContainer = findViewById(R.id.detail_fragment);
				if (detailContainer != null) {
					selectTutorHint = findViewById(R.id.select_tutor);
					// The restored detail fragment is replaced back into its own container, with
					// the hint view looked up again for onNavigate.
					getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment, detailFragment).commit();
				} else {
					// Recreated into the single-pane layout: there is no pane to show the restored
					// fragment in, so details open in their own activity.
					detailFragment = null;
				}
			}
		} else {
			listFragment = new TutorListFragment();
			listFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, listFragment).commit();

			// Two-pane mode is detected only by whether the layout holds a detail_fragment
			// container.
			detailContainer = findViewById(R.id.detail_fragment);
			if (detailContainer != null) {
				selectTutorHint = findViewById(R.id.select_tutor);
				detailFragment = new TutorDetailsFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment, detailFragment).commit();
			}
		}

		String zipCode = getIntent().getStringExtra("zipCode");
		subjectName = getIntent().getStringExtra("subjectName");

		// Without a zip code the title stays as the SVG title set above.
		if (!StringUtils.isEmpty(zipCode)) {
			setTitleText(zipCode);
		}
		// With subjectName "Biology" the subtitle is title_activity_tutor_list formatted with
		// "Biology"; an empty name gives the all-subjects string.
		if (!StringUtils.isEmpty(subjectName)) {
			setSubtitle(getString(R.string.title_activity_tutor_list, subjectName));
		} else {
			setSubtitle(getString(R.string.title_activity_tutor_list_all));
		}
	}

	@OnClick(R.id.call_tutoring)
	public void callVtClicked() {
		callContact(AnalyticsKeys.Screen.TutorList);
	}

	@Override
	public void onDestroy() {
		this.activityComponent = null;

		super.onDestroy();
	}

	@Override
	public ActivityComponent getComponent() {
		return this.activityComponent;
	}

	@Override
	public void onNavigate(NavigationListener.Destination destination, Bundle args) {
		if (destination == NavigationListener.Destination.TutorDetails) {
			// No detail pane, so details open in TutorDetailActivity with args as its extras.
			if (detailFragment == null) {
				Intent intent = new Intent(this, TutorDetailActivity.class);
				if (args != null) {
					intent.putExtras(args);
				}
				if (listFragment != null) {
					View image = listFragment.getSelectedImageView();
					View name = listFragment.getSelectedNameView();

					// The transition depends only on the image view being present; the name view
					// is passed on as it is.
					if (image != null) {
						Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
							this,
							Pair.create(image, getString(R.string.trans_tutor_image)),
							Pair.create(name, getString(R.string.trans_tutor_name))
						).toBundle();
						startActivity(intent, options);
					} else {
						startActivity(intent);
					}
				} else {
					startActivity(intent);
				}
			} else {
				// Two-pane: the pane is shown, the hint hidden, and the same fragment reloads with
				// the new args.
				detailContainer.setVisibility(View.VISIBLE);
				selectTutorHint.setVisibility(View.GONE);
				detailFragment.onReload(args);
			}
		}
	}

	@Override
	public void onTitleUpdated(int part, String title) {
		// Part 1 sets the primary text, part 2 the secondary text and also reveals the detail
		// pane; any other part changes neither but still rebuilds the title.
		switch (part) {
			case 1:
				primaryTitlePart = title;
				break;
			case 2:
				secondaryTitlePart = title;
				// show the detail pane and hide the "select a tutor" hint when the detail pane exists
				if (detailContainer != null) {
					detailContainer.setVisibility(View.VISIBLE);
					selectTutorHint.setVisibility(View.GONE);
				}
				break;
		}

		// With primary "Name" and secondary "Subject" the title is "Name - Subject"; with only one
		// part set it is that part; with neither it is null.
		if (StringUtils.isEmpty(primaryTitlePart) && StringUtils.isEmpty(secondaryTitlePart)) {
			setTitleText(null);
		} else if (StringUtils.isEmpty(primaryTitlePart)) {
			setTitleText(secondaryTitlePart);
		} else if (StringUtils.isEmpty(secondaryTitlePart)) {
			setTitleText(primaryTitlePart);
		} else {
			setTitleText(primaryTitlePart + " - " + secondaryTitlePart);
		}
	}
}
