package unnamed;

import android.accounts.Account;

/** What the {@link UserDataManager} reports on the event bus. */
public class UserEvents {
    /** The user was loaded or synced; user is null when the server could not be asked. */
    public static class UserLoaded {
        public final AccountUser user;
        public final Object owner;

        public UserLoaded(AccountUser user, Object owner) {
            this.user = user;
            this.owner = owner;
        }
    }

    /** The guest's content is gone on the server; account is the device account that held it. */
    public static class ContentErased {
        public final Account account;

        public ContentErased(Account account) {
            this.account = account;
        }
    }

    public static class UserSaveFailed {
        public final String errorMessage;

        public UserSaveFailed(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static class UserSaved {
        public final AccountUser user;

        public UserSaved(AccountUser user) {
            this.user = user;
        }
    }
}
