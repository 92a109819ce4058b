/*
 * Computes the score in three passes: it matches characters within a window, counts matched
 * characters that are out of order, then adds a bonus for a shared prefix of up to four
 * characters.
 */
package unnamed;

/**
 * How alike two strings are, from 0 (nothing in common) to 1 (equal): the Jaro-Winkler similarity,
 * which favours strings that share a prefix, so a word typed with a slip still matches.
 */
public class StringSimilarity {
    private static final double PREFIX_SCALE = 0.1;
    private static final int MAX_PREFIX = 4;

    public double similarity(String first, String second) {
        // Two empty strings return 1 here; if only one string is empty, nothing matches and 0 is
        // returned.
        if (first.equals(second)) {
            return 1;
        }
        // For example, lengths 6 and 8 give a window of 3 positions either side.
        int window = Math.max(0, Math.max(first.length(), second.length()) / 2 - 1);
        boolean[] firstMatched = new boolean[first.length()];
        boolean[] secondMatched = new boolean[second.length()];
        int matches = 0;
        for (int i = 0; i < first.length(); i++) {
            int from = Math.max(0, i - window);
            int to = Math.min(second.length(), i + window + 1);
            for (int j = from; j < to; j++) {
                // Each character of the second string is matched at most once, and the first free
                // one wins.
                if (!secondMatched[j] && first.charAt(i) == second.charAt(j)) {
                    firstMatched[i] = true;
                    secondMatched[j] = true;
                    matches++;
                    break;
                }
            }
        }
        if (matches == 0) {
            return 0;
        }
        int transpositions = 0;
        // Walks the matched characters of both strings in order, and each differing pair adds one
        // half-transposition.
        for (int i = 0, j = 0; i < first.length(); i++) {
            if (!firstMatched[i]) {
                continue;
            }
            while (!secondMatched[j]) {
                j++;
            }
            if (first.charAt(i) != second.charAt(j)) {
                transpositions++;
            }
            j++;
        }
        double m = matches;
        // For MARTHA and MARHTA there are 6 matches and 2 out of order, so jaro = (1 + 1 + 5/6) /
        // 3 ≈ 0.944. The prefix MAR then raises the score to about 0.961.
        double jaro = (m / first.length() + m / second.length() + (m - transpositions / 2.0) / m) / 3;
        int prefix = 0;
        while (prefix < Math.min(MAX_PREFIX, Math.min(first.length(), second.length()))
                && first.charAt(prefix) == second.charAt(prefix)) {
            prefix++;
        }
        return jaro + prefix * PREFIX_SCALE * (1 - jaro);
    }
}
