package unnamed;

import android.view.View;

/** Taps on a tutor row: the row or its view button, and its request button. */
public interface TutorClickListener {
    void onTutorClick(View row, Tutor tutor);

    void onRequestClick(View view);
}
