package unnamed;

/** Marks a fragment that injects itself. */
public interface Injectable {
}
