package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obvono.learningtools.mcat.R;

/** Opens the share sheet with the app's invitation. */
public class ShareUtils {
    public static void share(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        shareText(activity, appName, activity.getString(R.string.share_app_text, appName, getShareLink(activity)),
                R.string.title_share);
    }

    /** The link to the app that shared texts carry. */
    public static String getShareLink(Activity activity) {
        return activity.getString(R.string.url_app_store);
    }

    /** Opens the share sheet with the subject and text, under the chooser title. */
    public static void shareText(Activity activity, String subject, String text, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(chooserTitleRes)));
    }
}
