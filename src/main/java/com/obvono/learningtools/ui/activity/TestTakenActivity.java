/*
 * Drawer screen that hosts TestTakenFragment under a search-only menu. Applying a search swaps the
 * title icon for an x_in_circle icon after the base class applies the query; clearing the search
 * restores the subtitle and the title icon before the base class clears it.
 */
package com.obvono.learningtools.ui.activity;

import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.TestTakenFragment;

import unnamed.AnalyticsKeys;

public class TestTakenActivity extends SearchableDrawerActivity {

	@Override
	public void clearSearch() {
		// When getTitleSvgName is null nothing happens at all, not even the base-class clear.
		if (getTitleSvgName() != null) {
			setSubtitle(getString(R.string.drawer_learn_concept));
			setTitleSvg(getTitleSvgName());
			super.clearSearch();
		}
	}

	@Override
	public void applySearch(String query) {
		super.applySearch(query);
		// The base class applies the query first, and only then is the icon swapped.
		setTitleSvg("x_in_circle.svg");
	}

	@Override
	public void onSearchCleared() {
		// Routing this callback to clearSearch makes both ways of ending a search restore the
		// title.
		clearSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreen(AnalyticsKeys.Screen.TestTakenList);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_drawer);
		ButterKnife.bind(this);

		setupDrawer(DrawerActivity.DrawerSection.TestTakenList);
		setTitleWithIcon(R.string.title_activity_tests_taken, "tests_taken.svg");

		TestTakenFragment testTakenFragment = new TestTakenFragment();
		// replace swaps out whatever the container holds, so a recreated activity also gets a
		// fresh fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, testTakenFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search-only menu is inflated before the superclass adds to the same menu.
		getMenuInflater().inflate(R.menu.menu_search_only, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
