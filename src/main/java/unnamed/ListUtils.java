package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ListUtils {
    /** A new, modifiable list of each item mapped. */
    public static <A, B> List<B> map(List<A> items, Function<A, B> mapper) {
        List<B> mapped = new ArrayList<>();
        for (A item : items) {
            mapped.add(mapper.apply(item));
        }
        return mapped;
    }

    /** The item at the index, or null when the index is out of range. */
    public static <T> T getItem(List<T> items, int index) {
        return items == null || index < 0 || index >= items.size() ? null : items.get(index);
    }
}
