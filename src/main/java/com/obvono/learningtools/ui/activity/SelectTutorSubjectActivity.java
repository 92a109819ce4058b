/*
 * Hosts the subject-picking fragment of the tutor search and sends the user on to the tutor list
 * once a subject is chosen. onCreate builds the per-activity dependency component that fragments
 * reach through getComponent, sets up the action bar, passes the launching intent's extras to the
 * fragment as its arguments, and keeps the zip code so onNavigate can add it to the bundle sent
 * onward. The up button first asks the fragment to step back, and closes the activity only when
 * the fragment reports nothing to go back to. Both onCreate and onResume close the screen when no
 * session is held.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.SelectSubjectFragment;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.ErrorLogger;
import unnamed.NavigationListener;
import unnamed.SessionHolder;
import unnamed.ViewHost;

public class SelectTutorSubjectActivity extends VTActivity implements ViewHost, ComponentHolder {
	public ActivityComponent activityComponent;
	public SelectSubjectFragment subjectFragment;
	public String zipCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreen(AnalyticsKeys.Screen.TutorSubject);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_tutor_subject);
		ButterKnife.bind(this);

		if (SessionHolder.getSession() == null) {
			finish();
		}

		// The component is built from the application-wide component with a module bound to this
		// activity; getComponent hands out this same instance, so it is null until this line runs.
		activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
		activityComponent.inject(this);

		setupActionBar();
		setTitleSvg("find_a_tutor.svg");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// The zip code is read only inside this action-bar check, so without a support action
			// bar the field stays null and onNavigate adds no zip code.
			zipCode = getIntent().getStringExtra("zipCode");
			String subjectName = getIntent().getStringExtra("subjectName");
			// Without a subjectName extra the title stays as the SVG title set above.
			if (subjectName != null) {
				setTitleText(subjectName);
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is built and given the intent extras on every create, but after recreation
		// the reference is swapped below for the restored one.
		subjectFragment = new SelectSubjectFragment();
		subjectFragment.setArguments(getIntent().getExtras());
		// On recreation the fragment manager restores the existing fragment with its levels, so
		// the fresh one is added only on the first create.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().replace(R.id.fragment, subjectFragment).commit();
		} else {
			// Pointing the field at the restored fragment makes the up button call goBack on the
			// fragment that is actually on screen.
			subjectFragment = (SelectSubjectFragment) fragmentManager.findFragmentById(R.id.fragment);
		}
	}

	@OnClick(R.id.call_tutoring)
	public void callTutoringClicked() {
		callContact(AnalyticsKeys.Screen.TutorSubject);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public ActivityComponent getComponent() {
		return activityComponent;
	}

	@Override
	public void onNavigate(NavigationListener.Destination destination, Bundle args) {
		// Only the TutorList destination is handled; any other destination does nothing.
		if (destination == NavigationListener.Destination.TutorList) {
			Intent intent = new Intent(this, TutorListActivity.class);

			// The zip code is added only when there is one; with null args the tutor list
			// starts with no extras at all.
			if (args != null) {
				if (zipCode != null) args.putString("zipCode", zipCode);
				intent.putExtras(args);
			}

			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// goBack returning true means the fragment took the step and the item is consumed;
			// otherwise the activity finishes and the item still goes to the superclass.
			if (subjectFragment.goBack()) {
				return true;
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The application-wide selected tutor is cleared whenever this screen returns to the
		// front.
		LearningToolsApplication.selectedTutor = null;

		ErrorLogger.d("OnResume and user is %s", SessionHolder.getSession() == null ? "null" : "valid");
		if (SessionHolder.getSession() == null) {
			finish();
		}
	}
}
