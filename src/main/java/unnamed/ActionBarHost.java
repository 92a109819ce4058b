package unnamed;

/** A screen whose action bar shows a title and a subtitle. */
public interface ActionBarHost {
    void setTitleText(String title);

    String getTitleText();

    void setSubtitle(String subtitle);
}
