/*
 * Shows the concept tree for one subject. onCreate builds the activity component, injects the node
 * service and the sync manager, picks the subject, and registers listeners on both services before
 * adding the fragment. Each onResume points the sync at syncState and the subject. It then either
 * syncs, and the sync listener asks for the nodes once the sync completes, or it asks for the
 * nodes directly. The node listener passes loaded nodes to the fragment and hides the progress.
 * The subject field is shared by onCreate, onResume and the SubjectSelection event, and onDestroy
 * removes both listeners.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.LearnConceptListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import unnamed.DeviceInfo;
import unnamed.SessionHolder;
import unnamed.Subject;
import unnamed.SubjectNode;
import unnamed.SubjectNodeService;
import unnamed.SubjectSelection;
import unnamed.SyncManager;
import unnamed.SyncState;

/**
 * The "learn by concept" section of the drawer: the concept tree of the current subject (the one
 * the intent names as problemSubjectId, else the app's current subject, else the one the subject
 * selection returns), synced when older than an hour, shown and searched by a LearnConceptListFragment.
 */
public class LearnConceptListDrawerActivity extends SearchableDrawerActivity implements ComponentHolder {
  @Inject
  public SubjectNodeService subjectNodeService;

  @Inject
  public SyncManager<Subject> conceptTreeSync;

  public ActivityComponent activityComponent;
  public final SyncState syncState = new SyncState();
  public LearnConceptListFragment fragment;
  public Subject subject;
  public SubjectNodeService.Listener nodesListener;
  public SyncManager.Listener<Subject> syncListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.LearnConceptList);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawer);
    ButterKnife.bind(this);
    // Without a session the screen closes before injection. subjectNodeService then stays null,
    // which is what onDestroy checks before removing listeners.
    if (SessionHolder.getSession() == null) {
      finish();
      return;
    }
    setupDrawer(DrawerActivity.DrawerSection.LearnConceptList);
    setTitleWithIcon(R.string.drawer_learn_concept, "concept.svg");

    activityComponent = LearningToolsApplication.getApplicationInstance().getComponent()
        .createActivityComponent(new ActivityModule(this));
    activityComponent.inject(this);

    // -1 means the extra is absent. A subject built from the extra carries only its id, which is
    // what the node load reads.
    long subjectId = getIntent().getLongExtra("problemSubjectId", -1);
    if (subjectId != -1) {
      subject = new Subject();
      subject.setId(subjectId);
    } else {
      subject = LearningToolsApplication.getCurrentSubject();
    }
    // Even with no subject the screen goes on to set up the fragment. onResume then shows an empty
    // list until a SubjectSelection event sets the subject and the screen resumes.
    if (subject == null) {
      // Section id 4, the concepts' section, as FlashcardConceptListDrawerActivity passes it.
      startActivity(new Intent(this, SelectProblemSubjectActivity.class).putExtra("sectionId", 4)
          .putExtra("titleText", getString(R.string.drawer_learn_concept)).putExtra("titleSvgName", "concept.svg"));
    }

    // The listeners read the fragment field, which is assigned on the next line, before onResume
    // can start any sync or load.
    registerCallbacks();
    fragment = new LearnConceptListFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (subject == null) {
      fragment.setSubjectNodes(new ArrayList<>());
      return;
    }
    // Configured on every resume, so a subject picked while this screen was in the background is
    // the one synced and loaded.
    conceptTreeSync.configure(syncState, subject);
    // 3600 seconds, so a tree synced within the last hour is loaded from the service without a
    // sync.
    if (conceptTreeSync.isSyncRequired(3600L)) {
      showProgress(R.string.progress_sync_concepts);
      // The progress stays up through the sync and the node load that onSyncComplete starts. It is
      // hidden by onSubjectNodesLoaded or by an error callback.
      conceptTreeSync.sync();
    } else {
      subjectNodeService.loadSubjectNodes(subject.getId());
    }
  }

  /** The selection's pick becomes the subject, which onResume loads on the way back. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SubjectSelection event) {
    // A selection without a subject leaves the current one, even a null one, in place.
    if (event.subject != null) {
      subject = event.subject;
      // Records the subject among the recently opened ones and makes it the app's current subject,
      // so later screens and launches open with it too.
      LearningToolsApplication.addSubject(subject);
      LearningToolsApplication.setCurrentSubject(subject);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search_only, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // The null check covers the early finish for a missing session, when nothing was injected or
    // registered.
    if (subjectNodeService != null) {
      subjectNodeService.removeListener(nodesListener);
      conceptTreeSync.removeListener(syncListener);
    }
    super.onDestroy();
  }

  @Override
  public ActivityComponent getComponent() {
    return activityComponent;
  }

  /**
   * Must run after inject, since both listeners are added to the injected services. It also
   * assigns the listener fields that onDestroy later removes.
   */
  public final void registerCallbacks() {
    syncListener = new SyncManager.Listener<Subject>() {
      @Override
      public void onSyncComplete(Subject synced) {
        // A finished sync does not hide the progress itself. It hands off to the node load, whose
        // listener hides it.
        subjectNodeService.loadSubjectNodes(synced.getId());
      }

      @Override
      public void onSyncError(Subject synced, String message) {
        hideProgress();
        DeviceInfo.showAlert(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), message, true);
      }

      @Override
      public void onUnauthorized() {
        hideProgress();
        DeviceInfo.showAlert(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), "Unauthorized", true);
      }
    };
    conceptTreeSync.addListener(syncListener);

    nodesListener = new SubjectNodeService.Listener() {
      @Override
      public void onSubjectNodesLoaded(long subjectId, List<SubjectNode> nodes) {
        hideProgress();
        fragment.setSubjectNodes(nodes);
      }

      // This screen only loads whole trees, so single question and node callbacks are ignored.
      @Override
      public void onQuestionLoaded(unnamed.Question question) {
      }

      @Override
      public void onSubjectNodeLoaded(SubjectNode node) {
      }

      @Override
      public void onError(String errorMessage) {
        hideProgress();
        DeviceInfo.showAlert(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), errorMessage, true);
      }
    };
    subjectNodeService.addListener(nodesListener);
  }
}
