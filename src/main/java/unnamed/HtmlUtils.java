package unnamed;

/** Builds HTML elements from their tag and content. */
public class HtmlUtils {
    /** The content inside an element of the tag, e.g. wrap("body", "x") gives "<body>x</body>". */
    public static String wrap(String tag, String inner) {
        return "<" + tag + ">" + inner + "</" + tag + ">";
    }

    /** Appends the content inside an element of the tag. */
    public static void appendTag(StringBuilder builder, String tag, String inner) {
        builder.append(wrap(tag, inner));
    }
}
