package unnamed;

/** The register form, as {@link RegisterService} reports to it. */
public interface RegisterView {
    void onShowProgress(int messageResource);

    void onHideProgress();

    void onRegisterSuccess(AuthResult result, String email, String password);

    void onUpgradeSuccess(AuthResult result, String email, String password);

    /** messageResource is the title of the error, errorMessage the server's text. */
    void onRegisterError(int messageResource, String errorMessage);
}
