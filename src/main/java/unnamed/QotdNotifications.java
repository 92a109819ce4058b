package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obvono.learningtools.mcat.R;

/**
 * The daily question-of-the-day notification: while enabled, an alarm fires once a day (every
 * minute when the debug screen asks) and its receiver posts a notification that opens the app.
 */
public class QotdNotifications {
    private static final String CHANNEL = "qotd";
    private final Context context;
    // the alarm's interval, a day unless the debug screen asks for every minute
    private long interval = AlarmManager.INTERVAL_DAY;

    public QotdNotifications(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setEveryMinute(boolean everyMinute) {
        interval = everyMinute ? 60 * 1000L : AlarmManager.INTERVAL_DAY;
    }

    /** Posts the notification now, as the alarm would. */
    public void showNotification() {
        new Receiver().onReceive(context, new Intent(context, Receiver.class));
    }

    public void setEnabled(boolean on) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, Receiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval,
                    interval, alarm);
        } else {
            alarms.cancel(alarm);
        }
    }

    /** Posts the notification when the daily alarm fires. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        context.getString(R.string.title_dialog_qotd_prompt), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent content = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.notification_qotd_title))
                    .setContentText(context.getString(R.string.notification_qotd_text))
                    .setContentIntent(content)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
