/*
 * Answers subject lookups from two SQLite stores. Plain subjects live in LocalStore's subjects
 * table: findSubject reads one row, loadSubject falls back to the server's subject list and caches
 * the match, and both successful paths of loadSubject record the subject id in AppPreferences. The
 * tutoring subject tree lives in its own database opened by TutoringDbHelper; query returns an
 * Observable that fills that table from the server when it is empty and then runs the caller's
 * query arguments over it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

/**
 * The subjects in the local store: looked up at once, or loaded (from the server when not stored
 * yet) with the answer going to the listeners. The last subject loaded is remembered. Also the
 * tutoring subject tree, queried with SQLiteDatabase.query's arguments.
 */
public class SubjectRepository {
    /** What the repository answers. */
    public interface Listener {
        void onError(String message);

        void onSubjectLoaded(Subject subject);

        void onSpinnerItemsLoaded(List<SpinnerItem> items);
    }

    private final ApiClient api;
    private final LocalStore store;
    private final AppPreferences preferences;
    private final List<Listener> listeners = new ArrayList<>();

    public SubjectRepository(Context context, ApiClient api, LocalStore store, AppPreferences preferences) {
        this.api = api;
        this.store = store;
        this.preferences = preferences;
        // Creating the helper does not open the database; it is created and opened on the first
        // getReadableDatabase or getWritableDatabase call.
        this.tutoringDb = new TutoringDbHelper(context);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The stored subject, or null. */
    public Subject findSubject(long id) {
        // The id is bound as a selection argument, and only the first matching row is read.
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, name FROM " + LocalStore.TABLE_SUBJECTS
                + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Subject subject = new Subject();
            subject.id = cursor.getLong(0);
            subject.name = cursor.getString(1);
            return subject;
        }
    }

    /** The subject loaded last, or -1. */
    public long getLastSubjectId() {
        return preferences.getLastSubjectId();
    }

    /** The subject a screen starts with when it is given none: the last one, or -1. */
    public long getDefaultSubjectId() {
        return getLastSubjectId();
    }

    /** Answers with the subject, bringing it from the server's subject list when it is not stored. */
    public void loadSubject(long id) {
        // A stored subject is delivered synchronously, before loadSubject returns, so listeners
        // must be registered before the call.
        Subject stored = findSubject(id);
        if (stored != null) {
            deliver(stored);
            return;
        }
        // The whole list is fetched and scanned; only entries whose id equals the requested one
        // are written, other subjects are not cached.
        api.get("subjects", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray subjects = response.optJSONArray("subjects");
                for (int i = 0; subjects != null && i < subjects.length(); i++) {
                    if (subjects.optJSONObject(i).optLong("id") != id) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("name", subjects.optJSONObject(i).optString("name"));
                    store.put(LocalStore.TABLE_SUBJECTS, values);
                }
                // The subject is re-read from the store rather than built from the JSON, so
                // listeners get what the table holds; when no entry matched, they get "No such
                // subject" through onFailure with status 404.
                Subject subject = findSubject(id);
                if (subject == null) {
                    onFailure(404, "No such subject");
                } else {
                    deliver(subject);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onError(message);
                }
            }
        });
    }

    /** Answers with the stored subjects whose names contain the query (the store keeps no sections). */
    public void fetchSpinnerData(int sectionId, String query) {
        List<SpinnerItem> items = new ArrayList<>();
        // The query is wrapped in % wildcards and SQLite's LIKE ignores ASCII case, so "bio"
        // matches both "Biology" and "Microbiology"; any % or _ typed by the user also acts as a
        // wildcard.
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, name FROM " + LocalStore.TABLE_SUBJECTS
                + " WHERE name LIKE ? ORDER BY name", new String[]{"%" + query + "%"})) {
            while (cursor.moveToNext()) {
                items.add(new SpinnerItem(cursor.getLong(0), cursor.getString(1)));
            }
        }
        // Delivery is synchronous, on the calling thread, before fetchSpinnerData returns.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSpinnerItemsLoaded(items);
        }
    }

    private void deliver(Subject subject) {
        // The last-subject id is saved before listeners run, so a listener calling
        // getLastSubjectId already sees this subject.
        preferences.setLastSubjectId(subject.getId());
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSubjectLoaded(subject);
        }
    }

    /** Keeps the tutoring subject tree (SubjectContract.TABLE_TUTORING_SUBJECTS). */
    public static class TutoringDbHelper extends SQLiteOpenHelper {
        public TutoringDbHelper(Context context) {
            // Version 1 with an empty onUpgrade: the table is created once, when the database file
            // is first made.
            super(context, "tutoring_subjects.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No column is declared as a key, so the table itself does not reject repeated ids.
            db.execSQL("CREATE TABLE " + SubjectContract.TABLE_TUTORING_SUBJECTS + " ("
                    + SubjectContract.COLUMN_ID + " INTEGER NOT NULL, "
                    + SubjectContract.COLUMN_NAME + " TEXT NOT NULL, "
                    + SubjectContract.COLUMN_PARENT_ID + " INTEGER NOT NULL, "
                    + SubjectContract.COLUMN_TOP_LEVEL + " INTEGER NOT NULL, "
                    + SubjectContract.COLUMN_CATEGORY_ID + " INTEGER NOT NULL, "
                    + SubjectContract.COLUMN_IMAGE_URL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final TutoringDbHelper tutoringDb;

    /**
     * The subjects of the tutoring subject tree that the selection picks, as SQLiteDatabase.query
     * takes its arguments. The tree comes from the server the first time, while the store holds none.
     */
    public Observable<List<Subject>> query(boolean distinct, String selection, String[] selectionArgs, String groupBy,
                                           String having, String orderBy, String limit) {
        // Nothing runs until subscription, and each subscriber repeats the emptiness check; the
        // check and a read from a filled table run on the subscribing thread.
        return Observable.create(emitter -> {
            // Any row at all counts as filled, so once the table holds data this method skips the
            // server.
            if (DatabaseUtils.queryNumEntries(tutoringDb.getReadableDatabase(), SubjectContract.TABLE_TUTORING_SUBJECTS) > 0) {
                emitTutoringSubjects(emitter, distinct, selection, selectionArgs, groupBy, having, orderBy, limit);
                return;
            }
            api.get("tutoring/subjects", new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The store write and the read move to the io scheduler, off the thread the
                    // callback arrives on.
                    Schedulers.io().scheduleDirect(() -> {
                        storeTutoringSubjects(response.optJSONArray("subjects"));
                        emitTutoringSubjects(emitter, distinct, selection, selectionArgs, groupBy, having, orderBy, limit);
                    });
                }

                @Override
                public void onFailure(int status, String message) {
                    // The server's message is wrapped in an IOException; the status is dropped.
                    emitter.onError(new IOException(message));
                }
            });
        });
    }

    /**
     * Synchronized on this repository so two concurrent fills cannot interleave their delete and
     * inserts; the transaction makes the delete and all inserts land together, since
     * endTransaction without setTransactionSuccessful rolls back.
     */
    private synchronized void storeTutoringSubjects(JSONArray rows) {
        SQLiteDatabase db = tutoringDb.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(SubjectContract.TABLE_TUTORING_SUBJECTS, null, null);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ContentValues values = new ContentValues();
                // optLong and optBoolean turn missing fields into 0 and false, and a missing
                // imageUrl is stored as NULL because its fallback is null.
                values.put(SubjectContract.COLUMN_ID, row.optLong("id"));
                values.put(SubjectContract.COLUMN_NAME, row.optString("name"));
                values.put(SubjectContract.COLUMN_PARENT_ID, row.optLong("parentId"));
                values.put(SubjectContract.COLUMN_TOP_LEVEL, row.optBoolean("topLevel") ? 1 : 0);
                values.put(SubjectContract.COLUMN_CATEGORY_ID, row.optLong("categoryId"));
                values.put(SubjectContract.COLUMN_IMAGE_URL, row.optString("imageUrl", null));
                db.insert(SubjectContract.TABLE_TUTORING_SUBJECTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void emitTutoringSubjects(ObservableEmitter<List<Subject>> emitter, boolean distinct, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<Subject> subjects = new ArrayList<>();
        // Reads four of the six columns; parent id and the top-level flag count only through the
        // caller's arguments, e.g. a selection on COLUMN_TOP_LEVEL with argument "1" keeps the
        // top-level subjects.
        try (Cursor cursor = tutoringDb.getReadableDatabase().query(distinct, SubjectContract.TABLE_TUTORING_SUBJECTS,
                new String[] {SubjectContract.COLUMN_ID, SubjectContract.COLUMN_NAME, SubjectContract.COLUMN_CATEGORY_ID,
                        SubjectContract.COLUMN_IMAGE_URL},
                selection, selectionArgs, groupBy, having, orderBy, limit)) {
            while (cursor.moveToNext()) {
                Subject subject = new Subject();
                subject.setId(cursor.getLong(0));
                subject.setName(cursor.getString(1));
                subject.categoryId = cursor.getLong(2);
                subject.imageUrl = cursor.isNull(3) ? null : cursor.getString(3);
                subjects.add(subject);
            }
        } catch (RuntimeException e) {
            emitter.onError(e);
            return;
        }
        // The result is one list emitted once, then completion; no matching rows emits an empty
        // list.
        emitter.onNext(subjects);
        emitter.onComplete();
    }
}
