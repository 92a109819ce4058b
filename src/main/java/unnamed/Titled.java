package unnamed;

/** Marks a fragment that sends title parts to its host (see {@link TitleListener}). */
public interface Titled {
}
