package unnamed;

import android.app.Activity;

/** The activity that activity-scoped objects work for. */
public class ActivityModule {
    public final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }
}
