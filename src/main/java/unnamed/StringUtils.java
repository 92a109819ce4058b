package unnamed;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class StringUtils {
    /** A token in a template, its replacement, and the spans that style the replacement. */
    public static class FormatArg {
        public final String token;
        public final String replacement;
        public final Object[] spans;

        public FormatArg(String token, String replacement, Object... spans) {
            this.token = token;
            this.replacement = replacement;
            this.spans = spans;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Replaces the first token of each argument and styles the inserted text with its spans. */
    public static SpannableString formatSpans(String template, FormatArg... args) {
        SpannableStringBuilder text = new SpannableStringBuilder(template);
        for (FormatArg arg : args) {
            int start = text.toString().indexOf(arg.token);
            if (start < 0) {
                continue;
            }
            text.replace(start, start + arg.token.length(), arg.replacement);
            for (Object span : arg.spans) {
                text.setSpan(span, start, start + arg.replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new SpannableString(text);
    }

    /** The items' texts with the separator between them. */
    public static String join(java.util.List<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(item);
        }
        return text.toString();
    }
}
