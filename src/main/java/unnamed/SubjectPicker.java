package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.adapter.SubjectSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar's subject spinner: the subjects the user has opened, then a "choose a subject" row
 * (id -1). It restores the current subject after each (re)build and reports the user's picks.
 */
public class SubjectPicker {
    public interface Listener {
        /** The user picked the subject; id -1 asks for the subject selection screen. */
        void onSubjectSelected(Subject subject);

        /** The current subject, shown again after the list was built. */
        void onSubjectChanged(Subject subject);
    }

    private final Activity activity;
    private final Spinner spinner;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SubjectSpinnerAdapter adapter;
    /** The subject the spinner shows; selecting it again is no pick. */
    private long shownId;

    /** @param unused no caller gives it a value */
    public SubjectPicker(Activity activity, View anchor, Object unused, Listener listener) {
        this.activity = activity;
        this.spinner = (Spinner) anchor;
        this.listener = listener;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Subject picked = adapter == null ? null : adapter.getItem(position);
                if (picked != null && picked.getId() != shownId) {
                    shownId = picked.getId();
                    adapter.setSelectedId(shownId);
                    listener.onSubjectSelected(picked);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setVisibility(View.VISIBLE);
        refresh();
    }

    /** Rebuilds the list from the stored subjects and then restores the current subject. */
    public void refresh() {
        List<Subject> subjects = new ArrayList<>();
        LocalStore store = LearningToolsApplication.getApplicationInstance().getComponent().localStore();
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, name FROM " + LocalStore.TABLE_SUBJECTS
                + " ORDER BY name", new String[0])) {
            while (cursor.moveToNext()) {
                Subject subject = new Subject();
                subject.id = cursor.getLong(0);
                subject.name = cursor.getString(1);
                subjects.add(subject);
            }
        }
        Subject choose = new Subject();
        choose.id = -1;
        choose.name = activity.getString(R.string.subject_picker_choose);
        subjects.add(choose);
        adapter = new SubjectSpinnerAdapter(activity, R.layout.row_subject_spinner, subjects);
        Subject current = LearningToolsApplication.getCurrentSubject();
        int position = subjects.size() - 1;
        for (int i = 0; current != null && i < subjects.size(); i++) {
            if (subjects.get(i).getId() == current.getId()) {
                position = i;
            }
        }
        shownId = subjects.get(position).getId();
        adapter.setSelectedId(shownId);
        spinner.setAdapter(adapter);
        spinner.setSelection(position, false);
        if (current != null && current.getId() >= 0) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onSubjectChanged(current);
                }
            });
        }
    }

    /** Stops reporting to the listener. */
    public void release() {
        spinner.setOnItemSelectedListener(null);
        handler.removeCallbacksAndMessages(null);
    }
}
