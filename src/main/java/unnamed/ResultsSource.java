package unnamed;

import android.database.Cursor;

/** Looks up the user's graded results in the local store. */
public class ResultsSource {
    private final LocalStore store;

    public ResultsSource(LocalStore store) {
        this.store = store;
    }

    /** The id (problem-respondent id) of the user's newest stored result of the test, or -1. */
    public long getRespondentId(long userId, long problemId) {
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id FROM " + LocalStore.TABLE_RESULTS
                + " WHERE user_id = ? AND problem_id = ? ORDER BY date DESC LIMIT 1",
                new String[]{String.valueOf(userId), String.valueOf(problemId)})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
