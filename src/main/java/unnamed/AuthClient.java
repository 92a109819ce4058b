package unnamed;

import android.accounts.Account;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;

/**
 * The app's accounts on the device (the platform AccountManager) and the sign-in form. Answers go to
 * the {@link Listener}.
 */
public interface AuthClient {
    interface Listener {
        /** The form or the guest creation added this account. */
        void onAccountCreated(String accountName, String accountType);

        void onError(String message);

        /** The form was left without an account. */
        void onAuthCancelled();

        void onNoAccountFound();

        /** registered is false here. */
        void onFoundGuestUserAccount(long userId, String authToken, boolean registered);

        /** registered is true here. */
        void onFoundRegisteredUserAccount(long userId, String authToken, boolean registered);
    }

    void setListener(Listener listener);

    /**
     * Finds the account with the name (or, with none, the first account of the type) and answers
     * guest, registered or none; a refused token is replaced first. notifyAuthFailure (whether a
     * failed sign-in may post a notification) is false at every caller, and nothing posts one.
     */
    void checkAccounts(boolean notifyAuthFailure, String accountName);

    /** Opens the sign-in or register form; userId, when given, is the guest that register upgrades. */
    void showAuthForm(Long userId, VtAccountAuthenticatorActivity.Mode mode, boolean allowGuest, String disclaimer);

    /** Asks the server for a new guest and adds it as an account. */
    void createAnonymousAccount();

    /** The token is refused from now on; the next check obtains a new one. */
    void invalidateAuthToken(String authToken);

    void removeAccount(Account account);

    /** Answers no longer reach the listener. */
    void release();
}
