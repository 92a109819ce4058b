package unnamed;

/**
 * One row of the navigation drawer. The type tells the drawer what a tap does (0-8 sections and
 * actions, 9 sign-in, 11 a promo link, 12 the web screen); a row built without one is a separator.
 */
public class DrawerItem {
    private final int type;
    private final CharSequence title;
    private final Integer textColor;
    private final Integer promoIndex;
    private final boolean separator;

    /** A separator. */
    public DrawerItem() {
        this.type = -1;
        this.title = null;
        this.textColor = null;
        this.promoIndex = null;
        this.separator = true;
    }

    public DrawerItem(int type, String title) {
        this(type, null, title, null, null);
    }

    /** icon is not drawn by the drawer's rows. */
    public DrawerItem(int type, Object icon, String title, Integer textColor, Integer promoIndex) {
        this.type = type;
        this.title = title;
        this.textColor = textColor;
        this.promoIndex = promoIndex;
        this.separator = false;
    }

    public int getType() {
        return type;
    }

    public boolean isSeparator() {
        return separator;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** Null keeps the row's own text colour. */
    public Integer getTextColor() {
        return textColor;
    }

    public Integer getPromoIndex() {
        return promoIndex;
    }
}
