/* Stand-in for the platform's password-saving service (see the class comment). */
package unnamed;

/**
 * Stand-in for the platform's password-saving service (the sign-in forms offer to save the
 * credentials there): it only logs that it would save them.
 */
public class CredentialsManager {
    public void saveCredentials(String email, String password) {
        ErrorLogger.d("Credentials of %s would be saved", email);
    }
}
