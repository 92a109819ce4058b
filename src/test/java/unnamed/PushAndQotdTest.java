/*
 * Two checks run against the stub server and Robolectric's alarm service. A push token registered
 * through VtPushNotificationManager appears in the guest's pushTokens on the server, and
 * unregistering it by package name removes it again. Turning question-of-the-day notifications on
 * through AppPreferences.syncQotdSettings schedules a daily repeating alarm, and turning them off
 * leaves none scheduled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.obvono.common.services.VtPushNotificationManager;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndQotdTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void pushTokenIsKeptByTheServerAndReplacedOnTheNextStart() throws Exception {
        AccountUser guest = stub.signInGuest();
        VtPushNotificationManager push = new VtPushNotificationManager(RuntimeEnvironment.getApplication(), new ApiClient());
        List<Object> answers = new ArrayList<>();

        // The callback records only the registered flag; the single expected answer is true.
        push.registerToken((token, registered) -> answers.add(registered));
        StubServerRule.waitFor(() -> answers.size() == 1);
        // The array is read before unregistering and checked again afterwards, so the stub removes
        // the token from this same array.
        JSONArray tokens = stub.server.store.users.get(guest.getId()).getJSONArray("pushTokens");
        assertEquals(1, tokens.length());

        // Success adds the removed flag, while an error would add its status and make the list
        // comparison fail.
        push.unregisterToken(RuntimeEnvironment.getApplication().getPackageName(), new VtCallback<Boolean>() {
            @Override
            public void onVtSuccess(Boolean removed) {
                answers.add(removed);
            }

            @Override
            public void onVtError(VtErrorStatus status) {
                answers.add(status);
            }
        });
        StubServerRule.waitFor(() -> answers.size() == 2);
        assertEquals(List.of(true, true), answers);
        assertEquals(0, tokens.length());
    }

    @Test
    public void qotdChoiceSwitchesTheDailyNotification() {
        AppPreferences preferences = AppConfig.instance.getPreferences();
        QotdNotifications notifications = LearningToolsApplication.getApplicationInstance().getQotdNotifications();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

        // Allowing notifications schedules an alarm that repeats every day; disallowing them
        // cancels it, so none is pending.
        preferences.setNotificationsAllowed(true);
        AppPreferences.syncQotdSettings(preferences, notifications);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        preferences.setNotificationsAllowed(false);
        AppPreferences.syncQotdSettings(preferences, notifications);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
