package unnamed;

import android.content.Intent;
import android.graphics.Point;

/** The screen that hosts the sign-in and register forms and moves between them. */
public interface OnboardHost {
    /** The size the forms' background is decoded to; x is 0 while it is not known yet. */
    Point getScreenSize();

    void showWelcome();

    void showSignIn();

    void showRegister();

    /** Leaves the forms to go on with the current account; screen is the form it was left from. */
    void continueWithCurrentAccount(AnalyticsKeys.Screen screen);

    /** A sign-in or a registration succeeded with the account in data. */
    void finishLogin(Intent data);

    /** A guest was upgraded to the registered account in data. */
    void finishUpgrade(Intent data);
}
