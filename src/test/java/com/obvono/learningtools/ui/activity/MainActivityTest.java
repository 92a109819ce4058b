/*
 * Tests MainActivity, the launch screen, against the stub server. It covers a first start as a new
 * guest through the onboarding form, routing NavigationEvent names posted on the EventBus to
 * screens, and a guest erasing their content. It also covers push token registration and sync
 * after sign-in, the daily question prompt, recovery when a stored token is refused at a cold
 * start, and a deep-link start. Helpers set up each path: startAsNewGuest follows the launcher
 * path until the next screen is queued. storeAccount writes an account as an earlier run would,
 * startStoredGuest launches with one until subjects load, and coldStart clears the session first.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

import unnamed.AccountAuthClient;
import unnamed.AccountUser;
import unnamed.AppConfig;
import unnamed.DrawerItem;
import unnamed.ErrorLogger;
import unnamed.NavigationEvent;
import unnamed.SessionHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The start path: from the launcher intent a new guest is created and offered the register
     * form; leaving the form signs the guest in and opens find-a-tutor.
     */
    private MainActivity startAsNewGuest() throws Exception {
        // Using the package's launcher intent also confirms that MainActivity is the screen the
        // launcher opens.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Creating the guest involves the server, so the test polls until the form is queued.
        // Exactly one account of the app's type exists by then.
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = shadowOf(main).getNextStartedActivity();
        // Resolving through the package manager finds the target whether the intent names a class
        // or only an action.
        assertEquals(OnboardActivity.class.getName(), form.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals(1, AccountManager.get(main).getAccountsByType("com.obvono.mobile").length);

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, form).setup().get();
        // Finishing the form without registering signs the guest in and queues the next screen,
        // which the second wait detects.
        onboard.finish();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void aNewGuestIsCreatedOfferedRegistrationThenSignedInAndSentToFindATutor() throws Exception {
        MainActivity main = startAsNewGuest();

        // The session user is a guest, and the stub server's store holds a record under its id.
        assertTrue(SessionHolder.getCurrentUser().isGuest());
        assertNotNull(stub.server.store.users.get(SessionHolder.getCurrentUser().getId()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FindTutorDrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signingInAnotherUserLaterOpensNoSecondFindATutor() throws Exception {
        MainActivity main = startAsNewGuest();
        // The find-a-tutor start from the first sign-in is consumed here, so the later null check
        // sees only what the second sign-in starts.
        assertEquals(FindTutorDrawerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The SignInAnotherUser event makes MainActivity start the sign-in form, which is then
        // filled with a registered user's email and password.
        EventBus.getDefault().post(new NavigationEvent("SignInAnotherUser"));
        OnboardActivity signIn = Robolectric.buildActivity(OnboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) signIn.findViewById(R.id.email)).setText("student@example.com");
        ((TextView) signIn.findViewById(R.id.password)).setText("studypass1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // A positive time under user:1 in sync_times shows that the registered user, id 1 in the
        // stub store, was synced after signing in.
        StubServerRule.waitFor(() -> main.getSharedPreferences("sync_times", 0).getLong("user:1", 0) > 0);

        assertFalse(SessionHolder.getCurrentUser().isGuest());
        // Nothing new is queued, so signing in another user does not open a second find-a-tutor on
        // top of the first.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRouterOpensTheNamedSectionAndIgnoresUnknownNames() throws Exception {
        MainActivity main = startAsNewGuest();
        // Clearing the queued starts from the start path means each getNextStartedActivity below
        // returns only the screen the last event opened.
        shadowOf(main).clearNextStartedActivities();

        // Pairs of a section name and the screen it must open, each started with launchFromDrawer
        // set to true.
        Object[][] sections = {{"DiagnosticTest", DiagnosticTestListDrawerActivity.class},
                {"PracticeTest", PracticeTestListDrawerActivity.class}, {"TestTaken", TestTakenActivity.class},
                {"LearnByConcept", LearnConceptListDrawerActivity.class},
                {"FlashcardByConcept", FlashcardConceptListDrawerActivity.class},
                {"FlashcardMaker", FlashcardMakerDrawerActivity.class}, {"FindTutor", FindTutorDrawerActivity.class}};
        for (Object[] section : sections) {
            // The intent is read right after posting, with no looper idle, so each event is
            // handled before post returns.
            EventBus.getDefault().post(new NavigationEvent((String) section[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) section[1]).getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("launchFromDrawer", false));
        }

        // An unknown name starts nothing. ExitApp then finishes the screen, which is not yet
        // destroyed.
        EventBus.getDefault().post(new NavigationEvent("NoSuchSection"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        EventBus.getDefault().post(new NavigationEvent("ExitApp"));
        assertTrue(main.isFinishing());
        assertFalse(main.isDestroyed());
    }

    @Test
    public void aGuestErasesTheirContentFromTheProfileAndTheAppStartsAgainAsANewGuest() throws Exception {
        MainActivity main = startAsNewGuest();
        long guestId = SessionHolder.getCurrentUser().getId();
        // The drawer is built from the find-a-tutor intent that the start path queued.
        FindTutorDrawerActivity drawer = Robolectric.buildActivity(FindTutorDrawerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = drawer.findViewById(R.id.drawer_list);
        int profile = 0;
        // Walks the rows to the first DrawerItem whose type is 8.
        while (((DrawerItem) rows.getAdapter().getItem(profile)).getType() != 8) {
            profile++;
        }
        // Clicking through performItemClick with the row's view runs the drawer's own item
        // listener.
        rows.performItemClick(rows.getAdapter().getView(profile, null, rows), profile, profile);
        shadowOf(Looper.getMainLooper()).idle();

        // The click opens the guest profile dialog. Its reset button closes it and opens a
        // confirmation dialog, whose positive button starts the erase.
        AlertDialog guestProfile = StubServerRule.latestDialog(AlertDialog.class);
        assertTrue(guestProfile.isShowing());
        guestProfile.findViewById(R.id.button_reset_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guestProfile.isShowing());
        AlertDialog confirm = StubServerRule.latestDialog(AlertDialog.class);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Erasing goes through the server, so the test waits for the drawer to queue the restart.
        StubServerRule.waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);

        Intent restart = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so MainActivity starts with nothing behind it. The guest's
        // server record and its local account are both gone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(null, stub.server.store.users.get(guestId));
        assertEquals(0, AccountManager.get(drawer).getAccountsByType("com.obvono.mobile").length);

        // Running the restart intent repeats the first-start path and creates one new guest. Its
        // id, read from the account's user_id data, differs from the erased one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        StubServerRule.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        android.accounts.Account[] accounts = AccountManager.get(again).getAccountsByType("com.obvono.mobile");
        assertEquals(1, accounts.length);
        long newGuestId = Long.parseLong(AccountManager.get(again).getUserData(accounts[0], "user_id"));
        assertTrue(newGuestId != guestId);
        // The stub store marks the newly created user as a guest.
        assertTrue(stub.server.store.users.get(newGuestId).getBoolean("guest"));
    }

    /** The account an earlier run left for the signed-in user, with its token. */
    private Account storeAccount(AccountUser user, String token) throws Exception {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Guests are named guest- followed by their id, for example guest-7, and registered users
        // by their email. The password comes from the stub store's record for that user.
        Account account = new Account(user.isGuest() ? "guest-" + user.getId() : user.getEmail(),
                AccountAuthClient.ACCOUNT_TYPE);
        Bundle data = new Bundle();
        // Both values are stored as strings, since account user data holds only strings.
        data.putString("user_id", String.valueOf(user.getId()));
        data.putString("guest", String.valueOf(user.isGuest()));
        manager.addAccountExplicitly(account, stub.server.store.users.get(user.getId()).getString("password"), data);
        // The token is stored with the account type as its token type.
        manager.setAuthToken(account, AccountAuthClient.ACCOUNT_TYPE, token);
        return account;
    }

    /** Starts the app as the launcher does, with a guest's account stored, until the subjects load. */
    private ActivityController<MainActivity> startStoredGuest(AccountUser guest) throws Exception {
        // The token reused is the one signInGuest saved in preferences, so the server accepts it
        // at launch.
        storeAccount(guest, AppConfig.instance.getPreferences().getAuthToken());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        // The promo-enabled-subjects flag turning true marks the point at which the subjects have
        // loaded.
        StubServerRule.waitFor(() -> AppConfig.instance.getPreferences().getPromoEnabledSubjectsExist());
        return main;
    }

    private static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void afterSignInThePushTokenIsRegisteredTheStaleUserSyncedAndTheSubjectsLoaded() throws Exception {
        AccountUser guest = stub.signInGuest();
        MainActivity main = startStoredGuest(guest).get();

        assertEquals(FindTutorDrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Registration finishes asynchronously. The user's server record then gains a pushTokens
        // array holding exactly one token.
        StubServerRule.waitFor(() -> stub.server.store.users.get(guest.getId()).has("pushTokens"));
        assertEquals(1, stub.server.store.users.get(guest.getId()).getJSONArray("pushTokens").length());
        // A positive sync time under user: plus the guest's id shows the user was synced during
        // the start.
        assertTrue(main.getSharedPreferences("sync_times", 0).getLong("user:" + guest.getId(), 0) > 0);
    }

    @Test
    public void theQotdPromptShowsOnceAndAllowSwitchesTheDailyNotificationOn() throws Exception {
        AccountUser guest = stub.signInGuest();
        ActivityController<MainActivity> first = startStoredGuest(guest);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.get().getString(R.string.title_dialog_qotd_prompt), shadowOf(prompt).getTitle().toString());
        // Allow is the positive button. It closes the prompt, turns notifications on and schedules
        // an alarm that repeats daily.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
        assertTrue(AppConfig.instance.getPreferences().isNotificationsAllowed());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // The first run is torn down and dialog tracking is reset, so the second start cannot find
        // the old prompt.
        first.pause().stop().destroy();
        ShadowAlertDialog.reset();
        // The flag is cleared so that the wait below again marks when subjects have loaded on the
        // second start.
        AppConfig.instance.getPreferences().setPromoEnabledSubjectsExist(false);
        Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        StubServerRule.waitFor(() -> AppConfig.instance.getPreferences().getPromoEnabledSubjectsExist());
        android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // On the second start the prompt does not show: either no dialog was created, or the
        // latest one is not showing.
        assertTrue(latest == null || !latest.isShowing());
    }

    /** A start in a new process: the session holds no user yet. */
    private static MainActivity coldStart() throws Exception {
        // Clearing the user and setting id 0 leaves only the stored account and preferences, as in
        // a fresh process.
        SessionHolder.setCurrentUser(null);
        SessionHolder.setUserId(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void aRefusedTokenAtAColdStartSignsTheGuestInAgainKeepingItsAccount() throws Exception {
        AccountUser guest = stub.signInGuest();
        String oldToken = AppConfig.instance.getPreferences().getAuthToken();
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = storeAccount(guest, oldToken);
        // expireTokens makes the server refuse every token this user holds, including the one just
        // stored.
        stub.server.store.expireTokens(guest.getId());

        MainActivity main = coldStart();

        assertEquals(FindTutorDrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The guest is signed in again on the same account. There is still one account, a new
        // token is saved both on it and in preferences, and the user id is unchanged.
        assertEquals(1, manager.getAccountsByType(AccountAuthClient.ACCOUNT_TYPE).length);
        String newToken = manager.peekAuthToken(account, AccountAuthClient.ACCOUNT_TYPE);
        assertFalse(oldToken.equals(newToken));
        assertEquals(newToken, AppConfig.instance.getPreferences().getAuthToken());
        assertEquals(guest.getId(), SessionHolder.getCurrentUser().getId());
    }

    @Test
    public void aRegisteredUserWhoseTokenIsRefusedAtAColdStartSignsInAgainOnTheForm() throws Exception {
        // The registered user signs in directly with the stub server to get a session and token,
        // which are stored and then expired.
        JSONObject session = stub.post("accounts/signin",
                new JSONObject().put("email", "student@example.com").put("password", "studypass1"));
        AccountUser user = AccountUser.fromJson(session.getJSONObject("user"));
        Account account = storeAccount(user, session.getString("token"));
        stub.server.store.expireTokens(user.getId());

        MainActivity main = coldStart();

        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), form.resolveActivity(main.getPackageManager()).getClassName());
        // For a registered user the form opens in SIGNIN mode rather than creating a guest.
        assertEquals("SIGNIN", form.getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
        OnboardActivity signIn = Robolectric.buildActivity(OnboardActivity.class, form).setup().get();
        ((TextView) signIn.findViewById(R.id.email)).setText("student@example.com");
        ((TextView) signIn.findViewById(R.id.password)).setText("studypass1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(FindTutorDrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AccountManager.get(main).getAccountsByType(AccountAuthClient.ACCOUNT_TYPE).length);
        // After signing in on the form, MainActivity stays open, moves on to find-a-tutor and
        // keeps a single account for the same user.
        assertFalse(main.isFinishing());
        assertEquals(user.getId(), SessionHolder.getCurrentUser().getId());
    }

    @Test
    public void theDeepLinkSessionStartsWithTheLinkAndLogsNoBranchError() throws Exception {
        stub.signInGuest();
        // The launch intent carries a link with a section query, so the start runs with deep-link
        // data.
        Robolectric.buildActivity(MainActivity.class,
                launchIntent().setData(Uri.parse("https://example.com/open?section=PracticeTest"))).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // ErrorLogger writes to a file, which must contain a debug entry marked D/ and no entry
        // with the parenthesised tag checked next.
        String log = new String(Files.readAllBytes(ErrorLogger.logFile().toPath()));
        assertTrue(log.contains("D/"));
        assertFalse(log.contains("(Branch)"));
    }
}
