/*
 * Tests how the app handles push messages from start to finish. The push helper builds a data
 * message from key/value pairs and hands it to a newly set-up FCMService. The posted helper reads
 * back what the shadow NotificationManager holds. The opens helper builds MEPNotificationActivity
 * from a notification's tap intent and reports which screen it starts. Notifications pile up
 * across pushes within one test, so the size checks count everything posted so far.
 */
package com.belrazo.mepwl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.testing.AppTest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FCMServiceTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Plays the push service: delivers a data message to the app's FCMService. */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("mepwl");
        // Arguments are read as key, value pairs, so callers always pass an even number of them.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Every push sets up a new service instance, so nothing held in a service object carries
        // over from one push to the next.
        Robolectric.setupService(FCMService.class).onMessageReceived(message.build());
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String opens(Intent tap) {
        MEPNotificationActivity activity = Robolectric.buildActivity(MEPNotificationActivity.class, tap).create().get();
        // Reads only the first activity started, which consumes it from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushShowsANotificationThatOpensTheAppAndARefreshedTokenReachesTheServer() {
        push("action_loc_key", "INVITE", "arg1", "Alice", "arg2", "Project X");
        // This is the first push of the test, so its notification sits at index 0.
        Notification notification = posted().get(0);
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Alice invited you to Project X", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        // The shadow of the PendingIntent gives back the Intent it wraps, which lets the tap be
        // replayed without the system.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MEPNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // No one is signed in yet, so the tap leads to the login screen.
        assertEquals(LoginActivity.class.getName(), opens(tap));

        MepAuth.login("bob@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        // Right after login the server still holds no token for U2; only the onTokenRefresh call
        // below uploads one.
        assertNull(server.pushTokenOf("U2"));
        Robolectric.setupService(FCMInstanceIDService.class).onTokenRefresh();
        // Compares with the token Firebase reports, so this passes only when that exact value
        // reached the server.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushTokenOf("U2")));
        // The same tap intent now leads to the main screen, so the target is chosen when the tap
        // is handled, not when the notification is built.
        assertEquals(MainActivity.class.getName(), opens(tap));
    }

    @Test
    public void payloadsWithoutTitleOfUnknownKindOrForTheSdkTakeTheirOwnWay() {
        push("action_loc_key", "TRANSACTION", "arg2", "Invoice 7");
        // With no arg1 the title falls back to the app name.
        assertEquals(app.getString(R.string.app_name), posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        push("action_loc_key", "UNKNOWN", "arg1", "Alice");
        push("arg1", "Alice");
        assertEquals(1, posted().size());

        List<Intent> handled = new ArrayList<>();
        // The MIA action is expected to reach the SDK's handler as a local broadcast on
        // ACTION_NOTIFICATION rather than as a posted notification.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handled.add(intent);
            }
        }, new IntentFilter(NotificationHandler.ACTION_NOTIFICATION));
        push("action_loc_key", "MIA", "arg1", "Alice", "arg2", "Hello");
        waitFor(() -> !handled.isEmpty());
        // The data keys of the push arrive as string extras of the broadcast intent.
        assertEquals("Hello", handled.get(0).getStringExtra("arg2"));
        // The MIA push added no notification of its own.
        assertEquals(1, posted().size());
    }
}
