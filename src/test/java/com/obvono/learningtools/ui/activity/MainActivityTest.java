package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AccountAuthClient;
import unnamed.AccountUser;
import unnamed.AppConfig;
import unnamed.DrawerItem;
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
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), form.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals(1, AccountManager.get(main).getAccountsByType("com.obvono.mobile").length);

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, form).setup().get();
        onboard.finish();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void aNewGuestIsCreatedOfferedRegistrationThenSignedInAndSentToFindATutor() throws Exception {
        MainActivity main = startAsNewGuest();

        assertTrue(SessionHolder.getCurrentUser().isGuest());
        assertNotNull(stub.server.store.users.get(SessionHolder.getCurrentUser().getId()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FindTutorDrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theRouterOpensTheNamedSectionAndIgnoresUnknownNames() throws Exception {
        MainActivity main = startAsNewGuest();
        shadowOf(main).clearNextStartedActivities();

        EventBus.getDefault().post(new NavigationEvent("PracticeTest"));
        assertEquals(PracticeTestListDrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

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
        FindTutorDrawerActivity drawer = Robolectric.buildActivity(FindTutorDrawerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = drawer.findViewById(R.id.drawer_list);
        int profile = 0;
        while (((DrawerItem) rows.getAdapter().getItem(profile)).getType() != 8) {
            profile++;
        }
        rows.performItemClick(rows.getAdapter().getView(profile, null, rows), profile, profile);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog guestProfile = StubServerRule.latestDialog(AlertDialog.class);
        assertTrue(guestProfile.isShowing());
        guestProfile.findViewById(R.id.button_reset_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guestProfile.isShowing());
        AlertDialog confirm = StubServerRule.latestDialog(AlertDialog.class);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);

        Intent restart = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(null, stub.server.store.users.get(guestId));
        assertEquals(0, AccountManager.get(drawer).getAccountsByType("com.obvono.mobile").length);

        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        StubServerRule.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        android.accounts.Account[] accounts = AccountManager.get(again).getAccountsByType("com.obvono.mobile");
        assertEquals(1, accounts.length);
        long newGuestId = Long.parseLong(AccountManager.get(again).getUserData(accounts[0], "user_id"));
        assertTrue(newGuestId != guestId);
        assertTrue(stub.server.store.users.get(newGuestId).getBoolean("guest"));
    }

    @Test
    public void aRefusedTokenAtStartSignsTheGuestInAgain() throws Exception {
        AccountUser guest = stub.signInGuest();
        String oldToken = AppConfig.instance.getPreferences().getAuthToken();
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("guest-" + guest.getId(), AccountAuthClient.ACCOUNT_TYPE);
        Bundle data = new Bundle();
        data.putString("user_id", String.valueOf(guest.getId()));
        data.putString("guest", "true");
        manager.addAccountExplicitly(account, stub.server.store.users.get(guest.getId()).getString("password"), data);
        manager.setAuthToken(account, AccountAuthClient.ACCOUNT_TYPE, oldToken);
        stub.server.store.expireTokens(guest.getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(FindTutorDrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String newToken = manager.peekAuthToken(account, AccountAuthClient.ACCOUNT_TYPE);
        assertFalse(oldToken.equals(newToken));
        assertEquals(newToken, AppConfig.instance.getPreferences().getAuthToken());
    }
}
