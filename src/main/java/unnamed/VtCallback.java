package unnamed;

/** The answer of a push-service request: a value, or the error status. */
public abstract class VtCallback<T> {
    public abstract void onVtSuccess(T result);

    public abstract void onVtError(VtErrorStatus status);
}
