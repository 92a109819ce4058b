/*
 * Shows the flashcard problems of one chosen subject, split into a concept list and an other list.
 * It shows them either as two pager tabs or as a single list fragment. The subject comes from a
 * SubjectSelector in the targeted app or from a SubjectPicker otherwise. A chosen id goes through
 * loadLastSubject to the subject repository, then to syncAndLoadSubject, which either syncs or
 * loads problems. The problem repository's onProblemsSplit callback then fills the views through
 * updateProblemViews. The three repository and sync listeners are registered in onCreate and
 * removed in onDestroy, and each one moves its work onto the UI thread before touching views.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.FlashcardConceptListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.PracticeTestPagerAdapter;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.NavigationListener;
import unnamed.ProblemError;
import unnamed.ProblemListItem;
import unnamed.ProblemRepository;
import androidx.core.content.ContextCompat;
import unnamed.SessionHolder;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.SubjectLoadListener;
import unnamed.SubjectPicker;
import unnamed.SubjectProficiency;
import unnamed.SubjectRepository;
import unnamed.SubjectSelection;
import unnamed.SubjectSelector;
import unnamed.SyncManager;
import unnamed.SyncState;

public class FlashcardConceptListDrawerActivity extends SearchableDrawerActivity
    implements ComponentHolder {
  @Inject
  public SyncManager<Subject> subjectSyncManager;

  @Inject
  public SubjectRepository subjectRepository;

  @Inject
  public ProblemRepository problemRepository;

  @BindView(R.id.viewpager)
  public ViewPager viewPager;

  @BindView(R.id.sliding_tabs)
  public TabLayout tabLayout;

  @BindView(R.id.fragment)
  public FrameLayout frameLayout;

  @BindView(R.id.no_subject_selected)
  public LinearLayout noSubjectSelectedZone;

  @BindView(R.id.select_subject_text)
  public TextView selectSubjectText;

  /**
   * Replaced by the lists delivered in onProblemsSplit. They start empty, so updateProblemViews
   * shows nothing before the first load.
   */
  public List<? extends ProblemListItem> conceptProblems = new ArrayList<>();
  public List<? extends ProblemListItem> otherProblems = new ArrayList<>();

  public SubjectPicker subjectPicker;
  /**
   * conceptFragment and otherFragment are the two pager pages. singleFragment sits in frameLayout
   * and is used when only the other list has items.
   */
  public FlashcardConceptListFragment conceptFragment;
  public FlashcardConceptListFragment otherFragment;
  public FlashcardConceptListFragment singleFragment;
  public PracticeTestPagerAdapter pagerAdapter;

  public ProblemRepository.Listener problemRepositoryCallback;
  public SubjectRepository.Listener subjectRepositoryListener;
  public SyncManager.Listener<Subject> subjectSyncCallback;
  /**
   * True from onCreate until the first problem result arrives. That first result replays a search
   * the user started while loading.
   */
  public boolean initialLoadPending;
  /**
   * One-shot flag that makes the tab listener skip analytics for the selection fired by
   * setupWithViewPager.
   */
  public boolean suppressTabSelection;
  public Subject currentSubject;
  public SubjectSelector subjectSelector;

  /**
   * Id of the subject to load. A value of 0 or below makes loadLastSubject open the subject picker
   * instead.
   */
  public long problemSubjectId = 0L;

  public ActivityComponent activityComponent;
  public final SyncState syncState = new SyncState();

  /**
   * One-shot flag: when true, the next openSubjectPicker call only clears it and opens nothing.
   */
  public boolean suppressSubjectPicker = false;

  /**
   * Starts in single-fragment mode with the tabs hidden. The pager adapter gets the concept page
   * first and the other page second, which matches the tab indices 0 and 1 that updateTabTitles
   * and the analytics name rely on.
   */
  public final void setupTabsAndFragments() {
    tabLayout.setVisibility(View.GONE);
    viewPager.setVisibility(View.GONE);
    frameLayout.setVisibility(View.VISIBLE);

    conceptFragment = new FlashcardConceptListFragment();
    otherFragment = new FlashcardConceptListFragment();
    singleFragment = new FlashcardConceptListFragment();

    List<Fragment> fragmentList = new ArrayList<>(2);
    fragmentList.add(conceptFragment);
    fragmentList.add(otherFragment);

    // The limit is above the page count, so both pages stay created while the user switches tabs.
    viewPager.setOffscreenPageLimit(4);

    pagerAdapter = new PracticeTestPagerAdapter(getSupportFragmentManager(), this, fragmentList);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if (suppressTabSelection) {
          suppressTabSelection = false;
        } else {
          if (tab != null) {
            // Position 0 is reported as "Concept" and any other position as "Quiz".
            analytics.track(new AnalyticsKeys.Builder().screen(AnalyticsKeys.Screen.FlashcardConceptList)
                .action(AnalyticsKeys.Action.Selected).category(AnalyticsKeys.Category.Tab)
                .put(AnalyticsKeys.Key.TabName, tab.getPosition() == 0 ? "Concept" : "Quiz").build());
          }
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {}

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {}
    });
    // The listener is added first, so it sees the selection this call fires and clears the flag.
    suppressTabSelection = true;
    tabLayout.setupWithViewPager(viewPager);

    // singleFragment goes into the frame container, separate from the pager's two pages.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, singleFragment).commit();
  }

  /**
   * Chooses the layout from the two lists. With concept 3 and other 0, or with concept 3 and other
   * 5, it shows tabs and gives each page its list. With concept 0 and other 5, it shows only the
   * frame, whose single fragment receives the other list. With both lists empty, the current views
   * stay as they are.
   */
  public final void updateProblemViews() {
    if (conceptProblems.isEmpty() && otherProblems.isEmpty()) {
      // Nothing to show
    } else if (otherProblems.isEmpty() || !conceptProblems.isEmpty()) {
      tabLayout.setVisibility(View.VISIBLE);
      viewPager.setVisibility(View.VISIBLE);
      frameLayout.setVisibility(View.GONE);

      this.conceptFragment.setProblems((List) conceptProblems);
      this.otherFragment.setProblems((List) otherProblems);

      // Must follow setProblems, because the tab counts are read back from the fragments.
      updateTabTitles();
    } else {
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      frameLayout.setVisibility(View.VISIBLE);

      this.singleFragment.setProblems(otherProblems.isEmpty() ? (List) conceptProblems : (List) otherProblems);
    }
  }

  /**
   * Configures the sync manager for the current subject first, because isSyncRequired and sync act
   * on that configuration. If a sync runs, the progress stays up until the sync callback reloads
   * the problems or reports an error. If no sync is needed and no subject is set, nothing is
   * loaded.
   */
  public final void syncAndLoadSubject() {
    subjectSyncManager.configure(syncState, currentSubject);

    // Pull data if we haven't synced for a while
    if (subjectSyncManager.isSyncRequired(3600L)) {
      ErrorLogger.d("sync required. showing dialog loading tests...");
      showProgress(R.string.progress_sync_concepts);
      subjectSyncManager.sync();
    } else if (currentSubject != null) {
      ErrorLogger.d("No sync required. Do something with data");
      showProgress(R.string.progress_loading);
      // The result comes back through problemRepositoryCallback, which hides the progress.
      problemRepository.loadProblems(null, currentSubject, "");
    }
  }

  /**
   * For a positive id, the subject is loaded asynchronously. subjectRepositoryListener then stores
   * it as currentSubject and continues with syncAndLoadSubject.
   */
  public final void loadLastSubject() {
    if (problemSubjectId <= 0) {
      openSubjectPicker();
    } else {
      ErrorLogger.d("problemSubjectId: %d", problemSubjectId);
      subjectRepository.loadSubject(problemSubjectId);
    }
  }

  @OnClick(R.id.button_select_subject)
  public void onSelectSubjectClicked() {
    // Clears a pending suppression first, so the button always opens the picker.
    suppressSubjectPicker = false;
    openSubjectPicker();
  }

  /**
   * An id of -1 is treated as no real subject and reopens the picker. Any other id becomes both
   * this screen's subject and the application-wide current subject before the load starts.
   */
  public final void handleSubjectSelected(Subject selectedSubject) {
    if (selectedSubject.getId() == -1) {
      openSubjectPicker();
    } else {
      clearSearch();
      suppressSubjectPicker = false;
      this.problemSubjectId = selectedSubject.getId();
      LearningToolsApplication.setCurrentSubject(selectedSubject);
      loadLastSubject();
    }
  }

  /**
   * Builds the three listeners and registers them. It uses the injected repositories and sync
   * manager, so it must run after injection. The fields keep each listener so that
   * unregisterCallbacks can remove the same instance.
   */
  public final void registerCallbacks() {
    this.subjectSyncCallback = new SyncManager.Listener<Subject>() {

      private void reloadProblems() {
        problemRepository.loadProblems(SessionHolder.getUserId(), currentSubject, "");
      }

      private void showSyncError(String error) {
        hideProgress();
        DeviceInfo.showAlert(
            FlashcardConceptListDrawerActivity.this,
            getString(R.string.title_activity_fc_by_concept),
            error,
            true);
      }

      private void showUnauthorized() {
        hideProgress();
        DeviceInfo.showAlert(
            FlashcardConceptListDrawerActivity.this,
            getString(R.string.title_activity_fc_by_concept),
            "User unauthorized",
            true);
      }

      @Override
      public void onUnauthorized() {
        // Sync callbacks can arrive off the main thread, so each one posts its view work through
        // runOnUiThread.
        runOnUiThread(this::showUnauthorized);
      }

      @Override
      public void onSyncComplete(Subject subject) {
        // After a sync, problems are reloaded with the session's user id, for the current subject.
        runOnUiThread(this::reloadProblems);
      }

      @Override
      public void onProgress(int progress) {}

      @Override
      public void onSyncError(Subject subject, String error) {
        ErrorLogger.e("ProblemSubject sync error: %s", error);
        runOnUiThread(() -> showSyncError(error));
      }
    };
    subjectSyncManager.addListener(this.subjectSyncCallback);

    subjectRepositoryListener =
        new SubjectLoadListener() {
          private void showLoadError(String error) {
            hideProgress();
            DeviceInfo.showAlert(
                FlashcardConceptListDrawerActivity.this,
                getString(R.string.title_activity_fc_by_concept),
                error,
                true);
          }

          private void useLoadedSubject(Subject subject) {
            currentSubject = subject;
            syncAndLoadSubject();
          }

          @Override
          public void onSubjectLoaded(Subject subject) {
            // Loading the subject leads straight into the sync-or-load step for it.
            runOnUiThread(() -> useLoadedSubject(subject));
          }

          @Override
          public void onError(String error) {
            runOnUiThread(() -> showLoadError(error));
          }
        };
    subjectRepository.addListener(subjectRepositoryListener);

    problemRepositoryCallback =
        new ProblemRepository.Listener() {
          private void applyPendingSearch() {
            applySearch(searchQuery);
          }

          private void showProblems(List<PracticeTestItem> conceptProblems, List<PracticeTestItem> otherProblems) {
            hideProgress();
            FlashcardConceptListDrawerActivity.this.conceptProblems = conceptProblems;
            FlashcardConceptListDrawerActivity.this.otherProblems = otherProblems;

            ErrorLogger.d("otherProblems.size: %d", FlashcardConceptListDrawerActivity.this.otherProblems.size());
            ErrorLogger.d("conceptProblems.size: %d", FlashcardConceptListDrawerActivity.this.conceptProblems.size());

            updateProblemViews();

            // The flag is cleared before the check, so only the first result can replay a search.
            if (initialLoadPending) {
              initialLoadPending = false;
              if (searchInvoked) {
                // The replay of the saved query waits 500 ms after the lists have been handed to
                // the fragments.
                new Handler().postDelayed(this::applyPendingSearch, 500L);
              }
            }
          }

          // The repository's other callbacks are ignored here; only onProblemsSplit updates the
          // screen, and onError closes the progress and shows the error.
          @Override
          public void onProblemsLoaded(List<PracticeTestItem> practiceTestItems) {}

          @Override
          public void onError(ProblemError error) {
            runOnUiThread(() -> {
              hideProgress();
              DeviceInfo.showAlert(FlashcardConceptListDrawerActivity.this,
                  getString(R.string.title_activity_fc_by_concept), error.message, true);
            });
          }

          @Override
          public void onProficienciesLoaded(List<SubjectProficiency> subjectProficiencies) {}

          @Override
          public void onProblemsSplit(List<PracticeTestItem> conceptProblems, List<PracticeTestItem> otherProblems) {
            runOnUiThread(() -> showProblems(conceptProblems, otherProblems));
          }
        };
    problemRepository.addListener(problemRepositoryCallback);
  }

  /**
   * A suppressed call consumes the flag, so only one open is skipped. Otherwise it starts the
   * subject selection screen, passing a section id and the title text and icon this screen uses.
   */
  public final void openSubjectPicker() {
    if (suppressSubjectPicker) {
      suppressSubjectPicker = false;
    } else {
      Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
      intent.putExtra("sectionId", 4);
      intent.putExtra("titleText", getString(R.string.drawer_flashcard_concept));
      intent.putExtra("titleSvgName", "flashcards.svg");
      startActivity(intent);
    }
  }

  /**
   * Removes the same listener instances that registerCallbacks added, so the repositories stop
   * calling into this activity after it is destroyed.
   */
  public final void unregisterCallbacks() {
    problemRepository.removeListener(this.problemRepositoryCallback);
    subjectSyncManager.removeListener(this.subjectSyncCallback);
    subjectRepository.removeListener(subjectRepositoryListener);
  }

  /**
   * Does nothing to the tabs until setupTabsAndFragments has created the adapter, but the tab
   * layout is still adjusted. Each count is passed twice: first to choose the plural form, then as
   * the number shown. For example, 1 gives the singular string containing 1.
   */
  public final void updateTabTitles() {
    if (pagerAdapter != null) {
      pagerAdapter.setCounts(conceptFragment.getProblemCount(), otherFragment.getProblemCount());

      TabLayout.Tab tab = tabLayout.getTabAt(0);
      if (tab != null) {
        tab.setText(getResources().getQuantityString(R.plurals.tab_test_by_concept,
                conceptFragment.getProblemCount(), conceptFragment.getProblemCount()));
      }

      tab = tabLayout.getTabAt(1);
      if (tab != null) {
        tab.setText(getResources().getQuantityString(R.plurals.tab_test_other,
                otherFragment.getProblemCount(), otherFragment.getProblemCount()));
      }
    }
    DeviceInfo.adjustTabs(tabLayout);
  }

  /**
   * Binding must come before any view field is used, and injection must come before
   * registerCallbacks. finish does not end this method, so the remaining setup still runs when
   * there is no session.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.FlashcardConceptList);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_flashcard_concept_list);
    ButterKnife.bind(this);

    if (SessionHolder.getSession() == null) {
      finish();
    }
    setupDrawer(DrawerActivity.DrawerSection.FlashcardConceptList);
    setTitleWithIcon(R.string.drawer_flashcard_concept, "flashcards.svg");
    activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
    activityComponent.inject(this);
    initialLoadPending = true;

    registerCallbacks();

    if (LearningToolsApplication.isTargetedApp()) {
      // In the targeted app, an id passed with the intent wins; otherwise the repository's last
      // subject id is used.
      this.problemSubjectId =
          getIntent().getLongExtra("problemSubjectId", subjectRepository.getLastSubjectId());
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Hides the tabs and shows the frame until problems arrive; setupTabsAndFragments repeats
    // this.
    tabLayout.setVisibility(View.GONE);
    viewPager.setVisibility(View.GONE);
    frameLayout.setVisibility(View.VISIBLE);

    setupTabsAndFragments();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_search_only, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    unregisterCallbacks();
    if (subjectSelector != null) {
      subjectSelector.release();
    }

    if (subjectPicker != null) {
      subjectPicker.release();
    }
    super.onDestroy();
  }

  /**
   * For the flashcard-concept destination, adds this screen's title icon name to the options,
   * creating the bundle if none was given.
   */
  @Override
  public void onNavigate(NavigationListener.Destination item, Bundle options) {
    if (item == NavigationListener.Destination.FlashcardConcept) {
      if (options == null) {
        options = new Bundle();
      }
      options.putString("titleSvgName", getTitleSvgName());
    }
    super.onNavigate(item, options);
  }

  /**
   * Receives the result of the subject selection screen on the main thread. A chosen subject
   * resets search and records the subject globally, then refreshes the picker. A null subject
   * means nothing was chosen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SubjectSelection selectionEvent) {
    if (selectionEvent.subject != null) {
      clearSearch();
      setSearchEnabled(true);
      noSubjectSelectedZone.setVisibility(View.GONE);
      Subject subject = selectionEvent.subject;
      this.problemSubjectId = subject.getId();
      LearningToolsApplication.addSubject(subject);
      LearningToolsApplication.setCurrentSubject(subject);
      if (subjectPicker != null) {
        subjectPicker.refresh();
      }
    } else {
      // Prevents the next openSubjectPicker call from reopening the screen that just returned
      // without a subject.
      suppressSubjectPicker = true;

      // Only in the non-targeted app with a usage count of 0 does the screen disable search and
      // show the no-subject panel.
      if (!LearningToolsApplication.isTargetedApp()
              && LearningToolsApplication.getUsageCount() == 0) {
        setSearchEnabled(false);
        noSubjectSelectedZone.setVisibility(View.VISIBLE);
      }
      if (subjectPicker != null) {
        subjectPicker.refresh();
      }
    }
  }

  @OnClick(R.id.find_tutor)
  public void onFindTutorClicked() {
    this.openFindTutor(currentScreen);
  }

  /**
   * Subject selection is set up here and only when a session exists. The targeted app uses a
   * SubjectSelector. The other path uses a SubjectPicker, and both of its callbacks go to
   * handleSubjectSelected.
   */
  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (SessionHolder.getSession() != null) {
      if (LearningToolsApplication.isTargetedApp()) {
        // Substitutes the target subject name for %s in the prompt, styled in italics and the
        // list-detail color.
        SpannableString title = StringUtils.formatSpans(getString(R.string.message_select_subject),
                new StringUtils.FormatArg("%s",
                        getString(R.string.app_var_targetSubject),
                        new StyleSpan(Typeface.ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
        selectSubjectText.setText(title);
        subjectSelector = new SubjectSelector(this, 4,
                getSpinner(),
                selectSubjectText,
                new SubjectSelector.Listener() {

                  private void showPickerIfActive() {
                    // onNoSubjects is posted to the UI thread and may run after destruction, so
                    // the selection opens only while the activity is alive.
                    if (!hasBeenDestroyed()) {
                      subjectSelector.openSelection();
                    }
                  }

                  @Override
                  public void onSubjectSelected(Subject subject) {
                    if (subject != null) {
                      analytics.track(
                              new AnalyticsKeys.Builder()
                                      .screen(AnalyticsKeys.Screen.FlashcardConceptList)
                                      .action(AnalyticsKeys.Action.Selected)
                                      .category(AnalyticsKeys.Category.Subject)
                                      .put(AnalyticsKeys.Key.SubjectName, subject.getName())
                                      .build());
                      clearSearch();
                      currentSubject = subject;
                      syncAndLoadSubject();
                    }
                  }

                  @Override
                  public void onSubjectChanged(Subject subject) {
                    if (subject != null) {
                      currentSubject = subject;
                    }
                    // Loads for the changed subject unless a selection is still pending; in that
                    // case the later onSubjectSelected performs the load.
                    if (!subjectSelector.isSelectionPending()) {
                      syncAndLoadSubject();
                    }
                  }

                  @Override
                  public void onNoSubjects() {
                    runOnUiThread(this::showPickerIfActive);
                  }
                });
        this.subjectSelector.start();
      } else {
        this.subjectPicker =
          new SubjectPicker(
              this,
              this.getSpinner(),
              null,
                  new SubjectPicker.Listener() {
                    @Override
                    public void onSubjectSelected(Subject subject) {
                      handleSubjectSelected(subject);
                    }

                    @Override
                    public void onSubjectChanged(Subject subject) {
                      handleSubjectSelected(subject);
                    }
                  });

        // -1 means no id came with the intent, so the application's current subject is used
        // instead.
        long initialProblemSubjectId =
            getIntent().getLongExtra("problemSubjectId", -1);
        Subject subject;

        if (initialProblemSubjectId != -1) {
          // A subject found for the intent's id is also made the application-wide current subject.
          subject = subjectRepository.findSubject(initialProblemSubjectId);
          if (subject != null) {
            LearningToolsApplication.addSubject(subject);
            LearningToolsApplication.setCurrentSubject(subject);
            if (this.subjectPicker != null) {
              this.subjectPicker.refresh();
            }
          }
          if (subject != null) {
            ErrorLogger.d(
                "Override for last problem subject %d - %s", subject.getId(), subject.getName());
          }
        } else {
          subject = LearningToolsApplication.getCurrentSubject();
        }

        if (subject != null) {
          problemSubjectId = subject.getId();
        }

        // With no usable subject, problemSubjectId keeps its old value. For example, it stays at 0
        // on a fresh start, so loadLastSubject opens the picker. A subject found with a valid id
        // triggers no load here.
        if (subject == null || subject.getId() < 0) {
          loadLastSubject();
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (SessionHolder.getSession() == null) {
      finish();
    }
  }

  /**
   * Returns before any reset when the title icon name is null. Otherwise it restores the screen
   * title and icon, then shows the spinner again if the selector is active.
   */
  @Override
  public void clearSearch() {
    if (getTitleSvgName() == null) {
      return;
    }
    setTitleText(getString(R.string.title_activity_fc_by_concept));
    setTitleSvg(getTitleSvgName());

    super.clearSearch();
    if ((subjectSelector != null) && subjectSelector.isActive()) {
      getSpinner().setVisibility(View.VISIBLE);
    }
    updateTabTitles();
  }

  /**
   * Hides the selector spinner while searching, logs the query under the current subject's name,
   * and swaps the title icon for a close icon.
   */
  @Override
  public void applySearch(String query) {
    super.applySearch(query);
    if ((subjectSelector != null) && subjectSelector.isActive()) {
      getSpinner().setVisibility(View.GONE);
    }
    if (currentSubject != null) {
      analytics.track(new AnalyticsKeys.Builder().screen(AnalyticsKeys.Screen.FlashcardConceptList)
          .action(
              AnalyticsKeys.Action.Search)
          .put(AnalyticsKeys.Key.SubjectName, currentSubject.getName()).put(AnalyticsKeys.Key.Value, query).build());
    }
    setTitleSvg("x_in_circle.svg");
    updateTabTitles();
  }

  @Override
  public void onSearchCleared() {
    // Clearing the search from the search view uses the same reset as a subject change.
    clearSearch();
  }

  @Override
  public ActivityComponent getComponent() {
    // Set in onCreate, so this is null before onCreate runs.
    return this.activityComponent;
  }

  @OnClick(R.id.call_vt)
  public void callVtClicked() {
    callContact(AnalyticsKeys.Screen.FlashcardConceptList);
  }
}
