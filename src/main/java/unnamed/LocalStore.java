package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store: the subjects, each subject's tests (problems) with their questions,
 * and the user's graded results, as the syncs bring them from the server.
 */
public class LocalStore extends SQLiteOpenHelper {
    public static final String TABLE_SUBJECTS = "subjects";
    public static final String TABLE_PROBLEMS = "problems";
    public static final String TABLE_QUESTIONS = "questions";
    public static final String TABLE_RESULTS = "results";

    private static LocalStore instance;

    private final Context context;

    /** The store of the application the context belongs to. */
    public static synchronized LocalStore get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalStore(context.getApplicationContext());
        }
        return instance;
    }

    private LocalStore(Context context) {
        super(context, "learningtools.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SUBJECTS + " (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PROBLEMS + " (id INTEGER PRIMARY KEY, subject_id INTEGER, name TEXT,"
                + " type INTEGER, rating REAL, time_estimate INTEGER, depth INTEGER, leaf INTEGER, concept INTEGER,"
                + " position INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_QUESTIONS + " (id INTEGER PRIMARY KEY, problem_id INTEGER,"
                + " position INTEGER, html TEXT, answers TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RESULTS + " (id INTEGER PRIMARY KEY, user_id INTEGER, problem_id INTEGER,"
                + " date INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the row or replaces the one with its id. */
    public void put(String table, ContentValues values) {
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
