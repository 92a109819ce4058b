/*
 * Base activity for screens that show the app's side navigation drawer. A subclass calls
 * setupDrawer with its own section; that builds the toggle, the version label and the list of
 * typed drawer entries. A tap on an entry either posts a NavigationEvent and finishes this screen,
 * or opens a dialog, link or screen directly. User and account changes come back through EventBus
 * subscriptions and AuthClient callbacks; these hide progress, refresh the sign-in entry or reload
 * the user. The bus is registered in onCreate and unregistered in onDestroy, so events reach the
 * activity for its whole lifetime, not only while it is visible.
 */
package com.obvono.learningtools.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.adapter.DrawerAdapter;
import com.obvono.learningtools.ui.dialog.ProfileDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AuthClient;
import unnamed.AccountUser;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import org.greenrobot.eventbus.EventBus;
import unnamed.AccountAuthClient;
import unnamed.DeviceInfo;
import unnamed.DrawerItem;
import unnamed.ErrorLogger;
import unnamed.InitialDrawerActivityEvent;
import javax.inject.Inject;
import unnamed.MenuLoader;
import unnamed.NavigationEvent;
import unnamed.NavigationListener;
import unnamed.Navigator;
import unnamed.PromoLink;
import androidx.core.content.ContextCompat;
import unnamed.SessionHolder;
import unnamed.SessionTracker;
import unnamed.StringUtils;
import unnamed.UpgradeListener;
import unnamed.UserDataManager;
import unnamed.UserEvents;
import unnamed.ViewHost;

/**
 * Serves as the drawer host, the upgrade and auth listener, the navigator and the profile dialog's
 * result receiver all at once, so the callbacks below share its fields.
 */
public class DrawerActivity extends VTActivity
  implements UpgradeListener, ViewHost, AuthClient.Listener, Navigator, ProfileDialog.ProfileResultListener
{
  @Inject
  public SessionTracker sessionTracker;
  @Inject
  public EventBus eventBus;
  @Inject
  public MenuLoader menuLoader;
  @Inject
  public UserDataManager userDataManager;
  @BindView(R.id.app_title_sep)
  public View appTitleSep;
  @BindView(R.id.drawer_layout)
  public DrawerLayout drawerLayout;
  @BindView(R.id.drawer_list)
  public ListView drawerList;
  @BindView(R.id.app_title)
  public TextView appTitle;
  @BindView(R.id.version_label)
  public TextView versionLabel;
  /**
   * Created in onCreate and released in onDestroy; its callbacks come back through the
   * AuthClient.Listener methods further down.
   */
  public AuthClient accountClient;
  /**
   * Starts empty and is replaced in setupDrawer; drawerAdapter wraps this same list, so any change
   * to it needs notifyDataSetChanged.
   */
  public List<DrawerItem> drawerItems = new ArrayList<>();
  public ActionBarDrawerToggle drawerToggle;
  public DrawerAdapter drawerAdapter;
  /**
   * The section the subclass passed to setupDrawer; openSection compares against it to tell a real
   * section change from a tap on the current one.
   */
  public DrawerSection currentSection;
  /**
   * Set true by the first back press and cleared by the exit timer after three seconds; a second
   * press while it is true leaves the app.
   */
  public boolean exitPending = false;
  /**
   * Static, so it is shared by every drawer activity for the life of the process; only the very
   * first handleFirstBackPress call is swallowed.
   */
  public static boolean firstBackPressPending = true;
  /**
   * Built from the promo text and link string resources; the position of a promo in this list is
   * the index that openPromoLink reads.
   */
  public List<PromoLink> promos;

  /**
   * Maps each navigation destination to the activity that shows it; onNavigate ignores any
   * destination that has no entry here.
   */
  public static Map<NavigationListener.Destination, Class> targetActivities = new HashMap<NavigationListener.Destination, Class>();

  static {
    targetActivities.put(
      NavigationListener.Destination.DiagnosticTestList,
      DiagnosticTestListDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.PracticeTestList,
      PracticeTestListDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.PracticeTest,
      PracticeTestActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.TestTakenList,
      TestTakenActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.QuestionDay,
      QuestionDayActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.LearnConceptList,
      LearnConceptListDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.LearnConcept,
      LearnConceptActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FlashcardConceptList,
      FlashcardConceptListDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FlashcardConcept,
      FlashcardConceptActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FlashcardMaker,
      FlashcardMakerDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FlashcardEdit,
      FlashcardEditActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FlashcardPractice,
      FlashcardPracticeActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.TestResults,
      ResultsViewActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.FindTutor,
      FindTutorDrawerActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.TutorList,
      TutorListActivity.class
    );
    targetActivities.put(
      NavigationListener.Destination.SelectTutorSubject,
      SelectTutorSubjectActivity.class
    );
  }

  /**
   * Tapping the version label in the drawer opens the debug screen.
   */
  @OnClick(R.id.version_label)
  public void versionClicked() {
    startActivity(new Intent(this, DebugActivity.class));
  }

  /**
   * A one-shot timer: with a total of 3000 ms and a tick interval of 3000 ms, onTick does no
   * useful work and onFinish runs once after about three seconds.
   */
  private void startExitTimer() {
    CountDownTimer exitWaitTimer = new CountDownTimer(3000, 3000) {
      public void onTick(long millisUntilFinished) {}

      public void onFinish() {
        exitPending = false;
      }
    };
    exitWaitTimer.start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
    // Dependency injection must run before the eventBus, menuLoader and userDataManager fields are
    // used; register below depends on eventBus being set.
    LearningToolsApplication.getApplicationInstance().getComponent()
      .createActivityComponent(new ActivityModule(this)).inject(this);
    // Loaded here, before any subclass can call setupDrawer, because setupDrawer adds one drawer
    // entry per promo.
    promos =
      PromoLink.fromStrings(
        getString(R.string.app_promo_text),
        getString(R.string.app_promo_link)
      );

    // The listener is set right away so that account callbacks triggered later by showAuthForm or
    // checkAccounts reach this activity.
    accountClient = new AccountAuthClient(this, "com.obvono.mobile");
    accountClient.setListener(this);
    eventBus.register(this);
  }

  @Override
  public void onDestroy() {
    // Releases the auth client and leaves the bus before the superclass teardown, so no callback
    // or event arrives on a destroyed activity.
    accountClient.release();
    eventBus.unregister(this);
    super.onDestroy();
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // ActionBarDrawerToggle needs syncState after restore so the home indicator matches the
    // drawer's open or closed state; it stays null until setupDrawer has run.
    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
    // Treats a missing user the same as a guest, so the sign-in entry is kept. updateSignInItem
    // reads the last drawer entry, so setupDrawer must already have filled the list.
    updateSignInItem(
      SessionHolder.getCurrentUser() == null || SessionHolder.getCurrentUser().isGuest()
    );
    if (!LearningToolsApplication.isAppTitleShown()) {
      appTitle.setVisibility(View.GONE);
      appTitleSep.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A screen with no current user cannot work, so it closes itself on resume.
    if (SessionHolder.getCurrentUser() != null) {
      ErrorLogger.d("Usage count is %d", LearningToolsApplication.getUsageCount());
      if (LearningToolsApplication.isOverUsageLimit()) {
        ErrorLogger.d("We are over usage limit");
        // Prompts only guests once the usage limit is passed, unless the application flag
        // suppresses the prompt. Request code 101 is matched again in onActivityResult.
        if (
          !LearningToolsApplication.skipCreateAccountPrompt && SessionHolder.getCurrentUser().isGuest()
        ) {
          Intent createAccountIntent = new Intent(
            this,
            CreateAccountActivity.class
          );
          startActivityForResult(
            createAccountIntent,
            101
          );
        }
      }
    } else {
      finish();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Lets the toggle adapt its indicator to the new configuration; skipped when no drawer was set
    // up.
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  /**
   * Runs on the main thread because it touches views; the sign-in entry is refreshed once the
   * loaded user is known.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserEvents.UserLoaded userLoadedEvent) {
    hideProgress();
    updateSignInItem(
      SessionHolder.getCurrentUser() == null || SessionHolder.getCurrentUser().isGuest()
    );
  }

  /**
   * Runs after the erase started by eraseUserContent finishes: it logs success, drops the stored
   * account and restarts the app at its main screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserEvents.ContentErased eraseCompleteEvent) {
    hideProgress();
    analytics.logEvent(
      new AnalyticsKeys.Builder()
        .setScreen(AnalyticsKeys.Screen.Profile)
        .setAction(AnalyticsKeys.Action.ResetContent)
        .setResult(AnalyticsKeys.Result.Success)
        .build()
    );
    accountClient.removeAccount(eraseCompleteEvent.account);
    // openMainScreen clears the whole task, so this screen and every other one on the back stack
    // go away.
    openMainScreen();
  }

  /**
   * Failures from updateUser show an alert that puts the error message into the message template.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserEvents.UserSaveFailed saveResultEvent) {
    hideProgress();
    DeviceInfo.showAlert(
      this,
      getString(R.string.title_dialog_save_user),
      getString(
        R.string.message_unable_to_update_user,
        saveResultEvent.errorMessage
      ),
      false
    );
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserEvents.UserSaved saveResultEvent) {
    hideProgress();
  }

  /**
   * Any screen still registered finishes when this event arrives, so older drawer screens close
   * and leave only the newest one.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(InitialDrawerActivityEvent event) {
    ErrorLogger.d("new initial drawer activity, finish");
    finish();
  }

  /**
   * Back press order: an exit that is already pending wins, then an open drawer is closed, and
   * otherwise an exit is armed. Example: presses at 0 s and 1.5 s exit; presses at 0 s and 4 s
   * show the toast twice, because the timer has cleared the flag by then.
   */
  @Override
  public void onBackPressed() {
    boolean wasExitPending = exitPending;
    if (wasExitPending) {
      // Before the activity finishes, other screens are told to exit, and the application flag
      // records the request for the next setupDrawer call.
      eventBus.post(new NavigationEvent("ExitApp"));
      LearningToolsApplication.exitRequested = true;
      super.onBackPressed();
    } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawers();
    } else {
      exitPending = true;
      startExitTimer();
      Toast
        .makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT)
        .show();
    }
  }

  @Override
  public void closeAllDrawers() {
    ErrorLogger.d("Close all drawers");
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawers();
    }
  }

  /**
   * The first call in the process is swallowed; every later call goes on to the superclass
   * handling.
   */
  @Override
  public void handleFirstBackPress() {
    if (firstBackPressPending) {
      firstBackPressPending = false;
    } else {
      super.handleFirstBackPress();
    }
  }

  /**
   * Subclasses must call this once their layout is bound; the drawer toggle, the adapter and the
   * drawer entries that other methods rely on are created only here.
   */
  public void setupDrawer(DrawerSection currentSection) {
    this.currentSection = currentSection;

    // Opening the drawer swaps the toolbar to the logo and the drawer title, and hides the
    // subtitle, icon and spinner. Closing it puts back the saved title, subtitle, svg and spinner
    // state.
    drawerToggle =
      new ActionBarDrawerToggle(
        this,
        drawerLayout,
        R.string.drawer_open,
        R.string.drawer_close
      ) {
        @Override
        public void onDrawerOpened(View drawerView) {
          super.onDrawerOpened(drawerView);
          // Hides the keyboard so it does not stay over the drawer while the list is open.
          DeviceInfo.hideKeyboard(DrawerActivity.this);
          invalidateOptionsMenu();
          DrawerActivity.this.toolbarLogo.setVisibility(View.VISIBLE);
          DrawerActivity.this.toolbarLogo.setSvgName(
              "vt-logo-2019-white.svg"
            );
          DrawerActivity.this.titleView.setText(
              getString(R.string.drawer_title)
            );
          DrawerActivity.this.subtitleView.setVisibility(View.GONE);
          DrawerActivity.this.iconView.setVisibility(View.GONE);
          DrawerActivity.this.spinner.setVisibility(View.GONE);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
          super.onDrawerClosed(drawerView);
          DrawerActivity.this.invalidateOptionsMenu();
          // Restores from the stored title fields rather than from the views, because
          // onDrawerOpened has just overwritten the views.
          DrawerActivity.this.setTitleText(
              DrawerActivity.this.titleText
            );
          DrawerActivity.this.setSubtitle(
              DrawerActivity.this.subtitleText
            );
          DrawerActivity.this.toolbarLogo.setVisibility(View.GONE);
          DrawerActivity.this.setTitleSvg(
              DrawerActivity.this.titleSvgName
            );
          DrawerActivity.this.setSpinnerVisible(
              DrawerActivity.this.spinnerVisible
            );
        }
      };

    // The toggle is also the drawer listener, so the open and close overrides above run on every
    // drawer state change.
    drawerLayout.setDrawerListener(drawerToggle);
    try {
      final int versionCode;
      final String versionName;
      // Fills the version label with the version name and the numeric version code; both parts
      // become "?" if the package lookup fails.
      PackageInfo packageInfo = getPackageManager()
        .getPackageInfo(getPackageName(), 0);
      versionCode = packageInfo.versionCode;
      versionName = packageInfo.versionName;
      versionLabel.setText(
        getString(
          R.string.label_version,
          versionName,
          Integer.toString(versionCode)
        )
      );
    } catch (PackageManager.NameNotFoundException e) {
      versionLabel.setText(getString(R.string.label_version, "?", "?"));
    }

    // Type numbers set here must match the switch in drawerListClicked. Entries built with the
    // no-argument constructor act as separators, and the sign-in entry, type 9, is added last.
    drawerItems = new ArrayList<DrawerItem>();
    drawerItems.add(
      new DrawerItem(
        0,
        getString(R.string.drawer_diagnostic_test)
      )
    );
    drawerItems.add(
      new DrawerItem(
        1,
        getString(R.string.drawer_practice_test)
      )
    );
    drawerItems.add(
      new DrawerItem(
        2,
        getString(R.string.drawer_tests_taken)
      )
    );
    drawerItems.add(new DrawerItem());
    drawerItems.add(
      new DrawerItem(
        3,
        getString(R.string.drawer_question_day)
      )
    );
    drawerItems.add(
      new DrawerItem(
        4,
        getString(R.string.drawer_learn_concept)
      )
    );
    drawerItems.add(
      new DrawerItem(
        5,
        getString(R.string.drawer_flashcard_concept)
      )
    );
    drawerItems.add(
      new DrawerItem(
        6,
        getString(R.string.drawer_flashcard_maker)
      )
    );
    drawerItems.add(new DrawerItem());
    drawerItems.add(
      new DrawerItem(
        7,
        getString(R.string.drawer_find_tutor)
      )
    );
    drawerItems.add(new DrawerItem());
    drawerItems.add(
      new DrawerItem(8, getString(R.string.drawer_profile))
    );
    // Each promo becomes a type-11 entry that carries its index in promos, so a click can find the
    // promo's URL again.
    if (promos != null && promos.size() > 0) {
      for (PromoLink promo : promos) {
        drawerItems.add(
          new DrawerItem(
            11,
            null,
            promo.getTitle(),
            ContextCompat.getColor(this, R.color.ThemeOrange),
            promo.getIndex()
          )
        );
      }
    }
    // The sign-in entry goes last because updateSignInItem finds and removes it only by looking at
    // the final position.
    drawerItems.add(
      new DrawerItem(
        9,
        getString(R.string.drawer_sign_in)
      )
    );

    // The menu is loaded only after the drawer entries exist.
    menuLoader.load();

    drawerAdapter =
      new DrawerAdapter(
        this,
        R.layout.row_drawer,
        drawerItems
      );

    drawerList.setAdapter(drawerAdapter);

    // After an exit request the drawer is closed 200 ms later, once layout has settled; the flag
    // is then cleared so later calls to setupDrawer skip this.
    if (LearningToolsApplication.exitRequested) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          closeDrawer();
        }
      }, 200);
    }

    LearningToolsApplication.exitRequested = false;
  }

  /**
   * Guards against a layout that was never bound, since this runs later from a posted Runnable.
   */
  private void closeDrawer() {
    if (drawerLayout != null) drawerLayout.closeDrawer(
      GravityCompat.START
    );
  }

  /**
   * A newly created account is checked by email; the outcome arrives through
   * onFoundGuestUserAccount or onFoundRegisteredUserAccount.
   */
  private void handleAccountAdded(String email) {
    accountClient.checkAccounts(false, email);
  }

  private void handleGuestAccountFound(long userId) {
    userDataManager.loadUser(userId, this);
  }

  private void handleRegisteredAccountFound(long userId) {
    userDataManager.loadUser(userId, this);
    // Read right after loadUser is started, so it reflects the user held at that moment, which may
    // still be the previous one; the UserLoaded handler updates the entry once the user has loaded.
    boolean guestUser =
      SessionHolder.getCurrentUser() == null || SessionHolder.getCurrentUser().isGuest();
    updateSignInItem(guestUser);
  }

  @Override
  public void onActivityResult(
    int requestCode,
    int resultCode,
    Intent data
  ) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reached after the create-account prompt started in onResume returns OK; it then opens the
    // registration form for the current user's id.
    if (
      resultCode == Activity.RESULT_OK &&
      requestCode == 101
    ) {
      accountClient.showAuthForm(
        SessionHolder.getCurrentUser().getId(),
        VtAccountAuthenticatorActivity.Mode.REGISTER,
        true,
        getString(R.string.trademark_disclaimer_blurb)
      );
    }
  }

  /**
   * The drawer is closed first, then the entry's type picks the action. Any type not listed, such
   * as a separator, only closes the drawer.
   */
  @OnItemClick(R.id.drawer_list)
  public void drawerListClicked(int position) {
    drawerLayout.closeDrawers();
    final DrawerItem itemSelected = drawerAdapter.getItem(position);

    switch (itemSelected.getType()) {
      case 0:
        openSection(DrawerSection.DiagnosticTestList);
        break;
      case 1:
        openSection(DrawerSection.PracticeTestList);
        break;
      case 2:
        openSection(DrawerSection.TestTakenList);
        break;
      case 3:
        navigate(NavigationListener.Destination.QuestionDay, null);
        break;
      case 4:
        openSection(DrawerSection.LearnConceptList);
        break;
      case 5:
        openSection(DrawerSection.FlashcardConceptList);
        break;
      case 6:
        openSection(DrawerSection.FlashcardMaker);
        break;
      case 7:
        openSection(DrawerSection.FindTutor);
        break;
      case 8:
        onProfileClicked();
        break;
      // Types 11 and 12 are handled apart from 0 to 9: promos need their stored index, and type 12
      // opens the web-provided screen.
      case 11:
        openPromoLink(itemSelected.getPromoIndex());
        break;
      case 12:
        openWebScreen();
        break;
      case 9:
        convertToFullUser();
        break;
    }
  }

  /**
   * Choosing another section posts its label and finishes this screen, leaving the listener of
   * that event to show the new section; choosing the current section only closes the drawer.
   */
  public void openSection(DrawerSection newSection) {
    drawerLayout.closeDrawers();
    LearningToolsApplication.exitRequested = false;
    if (newSection != currentSection) {
      eventBus.post(new NavigationEvent(newSection.getLabel()));
      finish();
    } else {
      drawerLayout.closeDrawers();
    }
  }

  public final void openMainScreen() {
    Intent intent = new Intent(this, MainActivity.class);
    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so MainActivity starts
    // alone.
    intent.setFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
    );
    startActivity(intent);
  }

  /**
   * Registered users get the editable profile dialog; guests, and the case with no current user,
   * get the guest dialog.
   */
  public final void onProfileClicked() {
    boolean registeredUser =
      SessionHolder.getCurrentUser() != null &&
      !SessionHolder.getCurrentUser().isGuest();

    if (registeredUser) {
      showProfileDialog();
    } else {
      showGuestProfileDialog();
    }
  }

  private void onEraseContentClicked(
    AlertDialog profileDialog,
    View view
  ) {
    profileDialog.dismiss();
    showEraseContentDialog();
  }

  private void onSignInOtherClicked(
    AlertDialog profileDialog,
    View view
  ) {
    profileDialog.dismiss();
    signInAsOther();
  }

  private void onConvertAccountClicked(
    AlertDialog profileDialog,
    View view
  ) {
    profileDialog.dismiss();
    convertToFullUser();
  }

  /**
   * Logs a profile view and then builds a dialog with three actions. Each action dismisses the
   * dialog before it starts erase, convert or sign-in-as-other.
   */
  public final void showGuestProfileDialog() {
    analytics.logEvent(
      new AnalyticsKeys.Builder()
        .setScreen(AnalyticsKeys.Screen.Profile)
        .setAction(AnalyticsKeys.Action.View)
        .build()
    );
    final AlertDialog dialog = new AlertDialog.Builder(
      this
    )
    .create();
    // Inflating through the dialog's own inflater, with a null parent, gives a view that setView
    // can attach below.
    View content = dialog
      .getLayoutInflater()
      .inflate(R.layout.dialog_guest_profile, null);

    dialog.setView(content);
    dialog.setIcon(R.mipmap.ic_launcher);
    dialog.setTitle(getString(R.string.profile_title));
    dialog
      .getWindow()
      .setBackgroundDrawableResource(R.color.ContentBackground);

    // Puts the italic guest-user label in place of the %s placeholder in the title string.
    SpannableString message = StringUtils.formatSpans(
      getString(R.string.title_guest_user),
      new StringUtils.FormatArg(
        "%s",
        getString(R.string.guest_user),
        new StyleSpan(Typeface.ITALIC)
      )
    );
    ((TextView) content.findViewById(R.id.current_guest_user)).setText(
      message
    );

    Button eraseContentButton = content.findViewById(
      R.id.button_reset_content
    );
    Button convertAccountButton = content.findViewById(
      R.id.button_convert_account
    );
    Button signInAsOtherButton = content.findViewById(
      R.id.button_sign_in_other
    );

    eraseContentButton.setOnClickListener(
      view -> onEraseContentClicked(dialog, view)
    );
    convertAccountButton.setOnClickListener(
      view -> onConvertAccountClicked(dialog, view)
    );
    signInAsOtherButton.setOnClickListener(
      view -> onSignInOtherClicked(dialog, view)
    );

    // Close is the only standard dialog button; the static dismissDialog helper ignores the
    // interface and the button id.
    dialog.setButton(
      DialogInterface.BUTTON_NEGATIVE,
      getString(R.string.button_close),
      (dialogInterface, which) ->
        dismissDialog(
          dialog,
          dialogInterface,
          which
        )
    );

    dialog.show();
  }

  public static void dismissDialog(
    AlertDialog dialog,
    DialogInterface dialogInterface,
    int which
  ) {
    dialog.dismiss();
  }

  /**
   * Passes the current user's name and email to the dialog as arguments; with no current user the
   * dialog gets an empty bundle. Its choices return through onProfileResult.
   */
  public final void showProfileDialog() {
    FragmentManager fm = getSupportFragmentManager();
    ProfileDialog profileDialog = new ProfileDialog();
    Bundle args = new Bundle();
    AccountUser user = SessionHolder.getCurrentUser();
    if (user != null) {
      args.putString("firstName", user.getFirstName());
      args.putString("lastName", user.getLastName());
      args.putString("email", user.getEmail());
    }
    profileDialog.setArguments(args);
    profileDialog.show(fm, "profile");
  }

  /**
   * Erase asks for confirmation first; cancelling only logs the cancellation, while confirming
   * starts the erase that ends in the ContentErased handler.
   */
  public final void showEraseContentDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.title_dialog_erase_content);
    builder.setMessage(R.string.message_erase_content);
    builder.setPositiveButton(
      R.string.button_erase_content,
      (
        dialogInterface,
        which
      ) -> eraseUserContent(dialogInterface, which)
    );
    builder.setNegativeButton(
      R.string.button_cancel,
      this::trackResetCancelled
    );
    builder.create().show();
  }

  /**
   * Shows progress before the erase starts; the ContentErased event hides it again.
   */
  private void eraseUserContent(
    DialogInterface dialogInterface,
    int which
  ) {
    showProgress(R.string.progress_erase_user_content);
    userDataManager.eraseContent(SessionHolder.getCurrentUser().getId());
  }

  private void trackResetCancelled(
    DialogInterface dialogInterface,
    int which
  ) {
    analytics.logEvent(
      new AnalyticsKeys.Builder()
        .setScreen(AnalyticsKeys.Screen.Profile)
        .setAction(AnalyticsKeys.Action.ResetContent)
        .setResult(AnalyticsKeys.Result.Cancelled)
        .build()
    );
  }

  /**
   * Result codes from the profile dialog: 2 signs in as another user, 1 syncs the user and 3 saves
   * the edited fields, including the password. Any other code is ignored.
   */
  @Override
  public void onProfileResult(int result, Bundle args) {
    if (result == 2) {
      signInAsOther();
    } else if (
      result == 1
    ) {
      refreshUserData();
    } else if (
      result == 3
    ) {
      showProgress(R.string.progress_saving_user);
      userDataManager.updateUser(
        args.getString("firstName"),
        args.getString("lastName"),
        args.getString("email"),
        args.getString("password")
      );
    }
  }

  /**
   * Only posts the event; it takes no further action itself.
   */
  public final void signInAsOther() {
    ErrorLogger.d("signInAsOther");
    eventBus.post(new NavigationEvent("SignInAnotherUser"));
  }

  /**
   * Progress stays visible until a user event handler calls hideProgress.
   */
  public final void refreshUserData() {
    ErrorLogger.d("refreshUserData");
    showProgress(R.string.progress_sync_user);
    userDataManager.syncUser(SessionHolder.getCurrentUser().getId());
  }

  /**
   * Opens the registration form for the current user's id; the result comes back through the
   * AuthClient callbacks below.
   */
  public final void convertToFullUser() {
    ErrorLogger.d("convertToFullUser");
    accountClient.showAuthForm(
      SessionHolder.getCurrentUser().getId(),
      VtAccountAuthenticatorActivity.Mode.REGISTER,
      true,
      getString(R.string.trademark_disclaimer_blurb)
    );
  }

  @Override
  public void onNoAccountFound() {
    ErrorLogger.d("AuthClient onNoAccountExists");
  }

  @Override
  public void onAccountCreated(String email, String accountType) {
    ErrorLogger.d("Account added: %s", email);
    // Auth callbacks may arrive on another thread; runOnUiThread moves the work to the main
    // thread, or runs it at once when already there.
    runOnUiThread(
      () -> {
        handleAccountAdded(email);
      }
    );
  }

  @Override
  public void onFoundGuestUserAccount(
    long userId,
    String email,
    boolean isNewUser
  ) {
    ErrorLogger.d("AuthClient onFoundGuestUserAccount");
    runOnUiThread(
      () -> {
        handleGuestAccountFound(userId);
      }
    );
  }

  @Override
  public void onAuthCancelled() {
    ErrorLogger.d("Upgrade cancelled.");
  }

  @Override
  public void onFoundRegisteredUserAccount(
    long userId,
    String email,
    boolean isNewUser
  ) {
    ErrorLogger.d("AuthClient onFoundRegisteredUserAccount");
    runOnUiThread(
      () -> {
        handleRegisteredAccountFound(userId);
      }
    );
  }

  @Override
  public void onError(String errorMessage) {
    ErrorLogger.e("AuthClient error: %s", errorMessage);
  }

  /**
   * Each label is the string posted in a NavigationEvent when openSection switches sections.
   */
  public enum DrawerSection {
    DiagnosticTestList("DiagnosticTest"),
    PracticeTestList("PracticeTest"),
    TestTakenList("TestTaken"),
    LearnConceptList("LearnByConcept"),
    FlashcardConceptList("FlashcardByConcept"),
    FlashcardMaker("FlashcardMaker"),
    FindTutor("FindTutor"),
    VideoTips("VideoTips");

    public String label;

    DrawerSection(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  /**
   * The toggle takes the home button tap to open or close the drawer, and any other item falls
   * through to the superclass; this needs setupDrawer to have created the toggle.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(
        item
      );
  }

  /**
   * Looks up the destination's activity in targetActivities and starts it with the given args as
   * extras. Unmapped destinations do nothing, and null args add no extras.
   */
  @Override
  public void onNavigate(
    NavigationListener.Destination destination,
    Bundle args
  ) {
    Class targetActivity = targetActivities.get(destination);
    if (targetActivity != null) {
      Intent intent = new Intent(this, targetActivity);
      if (args != null) {
        intent.putExtras(args);
      }
      startActivity(intent);
    }
  }

  /**
   * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward with
   * the activities above it cleared, and it receives the targetName extra as a new intent.
   */
  public void openFindTutor(AnalyticsKeys.Screen screen) {
    analytics.logEvent(
      new AnalyticsKeys.Builder()
        .setScreen(screen)
        .setAction(AnalyticsKeys.Action.Selected)
        .setCategory(AnalyticsKeys.Category.FindTutor)
        .build()
    );
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(
      Intent.FLAG_ACTIVITY_CLEAR_TOP |
      Intent.FLAG_ACTIVITY_SINGLE_TOP
    );
    intent.putExtra(
      "targetName",
      "FindTutor"
    );
    startActivity(intent);
  }

  public final void openPromoLink(Integer linkIndex) {
    // Does nothing when the promos list or the index is null, or when the index is not below the
    // list size.
    if (
      this.promos != null &&
      linkIndex != null &&
      linkIndex < this.promos.size()
    ) {
      PromoLink promo = this.promos.get(linkIndex);
      Intent linkIntent = new Intent(
        Intent.ACTION_VIEW,
        Uri.parse(promo.getUrl())
      );
      startActivity(linkIntent);
    }
  }

  /**
   * Opens the web-provided screen and tells it which analytics screen to report under.
   */
  public final void openWebScreen() {
    Intent intent = new Intent(
      this,
      WebProvidedScreenDrawerActivity.class
    );
    Bundle params = new Bundle();
    params.putSerializable(
      "webScreenAnalyticsScreen",
      AnalyticsKeys.Screen.Nsp
    );
    intent.putExtras(params);
    startActivity(intent);
  }

  // Shows the sign-in entry at the end of the drawer for guests and removes it otherwise.
  public final void updateSignInItem(boolean isGuestUser) {
    boolean shouldAdd = true;
    int listSize = drawerItems.size();
    // Reads the last entry before any change, so the list must not be empty when this runs.
    DrawerItem lastItem = drawerItems.get(listSize - 1);
    if (isGuestUser) {
      // A guest gets the sign-in entry only if no entry of type 9 exists yet, so repeated calls
      // never add it twice.
      for (int i = 0; i < drawerItems.size(); i++) {
        if (drawerItems.get(i).getType() == 9) {
          shouldAdd = false;
          break;
        }
      }
      // Example: a guest whose list ends in the sign-in entry sees no change, while a list without
      // any type-9 entry gets one appended and the adapter refreshed.
      if (shouldAdd && lastItem.getType() != 9) {
        drawerItems.add(
          new DrawerItem(
            9,
            getString(R.string.drawer_sign_in)
          )
        );
        drawerAdapter.notifyDataSetChanged();
      }
    } else if (
      lastItem.getType() == 9
    ) {
      // For a registered user the sign-in entry is removed only when it is the last entry, which
      // is where setupDrawer and the branch above place it.
      drawerItems.remove(lastItem);
      drawerAdapter.notifyDataSetChanged();
    }
  }
}
