package unnamed;

/** A screen whose toolbar title is made of parts that its fragments fill in by number. */
public interface TitleListener {
    void onTitleUpdated(int part, String title);
}
