package unnamed;

/** Why a push-service request failed: the HTTP status (0 when the server was not reached) and text. */
public class VtErrorStatus {
    public final int status;
    public final String message;

    public VtErrorStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
