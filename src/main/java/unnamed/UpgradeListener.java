package unnamed;

/**
 * A screen from which a guest can upgrade to a full account; the outcome reaches it through the
 * {@link AuthClient.Listener} it implements as well.
 */
public interface UpgradeListener {
}
