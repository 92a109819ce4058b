/*
 * Formats a count of seconds as clock text: for example, 3723 gives "1:02:03" and 123 gives
 * "2:03".
 */
package unnamed;

import java.util.Locale;

/** Durations as text. */
public class TimeUtils {
    /** "1:02:03" with hours, else "2:03". */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        // The % 60 keeps minutes below an hour; without hours, the minutes are left unpadded.
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }
}
