package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A link the drawer promotes. The titles and the URLs come from two string resources, each a list
 * separated by "|", the n-th title going with the n-th URL.
 */
public class PromoLink {
    public static final String SEPARATOR = "\\|";

    private final String title;
    private final String url;
    private final Integer index;

    public PromoLink(String title, String url, Integer index) {
        this.title = title;
        this.url = url;
        this.index = index;
    }

    /** Pairs the titles with the URLs; a title without a URL, or a blank one, is left out. */
    public static List<PromoLink> fromStrings(String texts, String links) {
        List<PromoLink> promos = new ArrayList<>();
        if (StringUtils.isBlank(texts) || StringUtils.isBlank(links)) {
            return promos;
        }
        String[] titles = texts.split(SEPARATOR);
        String[] urls = links.split(SEPARATOR);
        for (int i = 0; i < titles.length && i < urls.length; i++) {
            if (!StringUtils.isBlank(titles[i]) && !StringUtils.isBlank(urls[i])) {
                promos.add(new PromoLink(titles[i].trim(), urls[i].trim(), promos.size()));
            }
        }
        return promos;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** The link's place in the list fromStrings returned. */
    public Integer getIndex() {
        return index;
    }
}
