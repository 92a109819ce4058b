/*
 * Shows the flashcard maker in the shared drawer layout: it records the analytics screen, runs the
 * parent setup, binds views, selects the drawer section and title, then swaps a new maker fragment
 * into the container.
 */
package com.obvono.learningtools.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.FlashcardMakerFragment;

import unnamed.AnalyticsKeys;

public class FlashcardMakerDrawerActivity extends DrawerActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.FlashcardStack);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);

    setupDrawer(DrawerActivity.DrawerSection.FlashcardMaker);
    setTitleWithIcon(R.string.drawer_flashcard_maker, "flashcard_maker.svg");

    FlashcardMakerFragment fragment = new FlashcardMakerFragment();
    // Replace is used rather than add, so after a recreation the new fragment takes the place of
    // any restored one.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
  }
}
