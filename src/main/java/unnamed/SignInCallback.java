package unnamed;

/** The answer of {@link SignInService#signIn}. */
public interface SignInCallback {
    void onSuccess(AuthResult result, String email, String password);

    /** messageRes is the title of the error, message the server's text. */
    void onError(int messageRes, String message);

    /** Called after onSuccess or onError. */
    void onFinished();
}
