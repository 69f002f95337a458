/*
 * Receives FCM data messages and copies every data entry into an Intent as string extras. Messages
 * that NotificationUtils does not support are ignored. Messages whose action_loc_key is "MIA" go
 * to NotificationHandler on BinderExecutor and are not shown. All other supported messages are
 * posted as a system notification titled with arg1 or the app name. Tapping that notification
 * opens MEPNotificationActivity with the same extras plus auto_launch set to false.
 */
package com.belrazo.mepwl.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.binder.model.BinderExecutor;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.mepsdk.NotificationUtils;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.util.Log;

import java.util.Map;
import java.util.Set;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = FCMService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final Intent intent = new Intent();
        Map<String, String> data =  remoteMessage.getData();
        Set<String> keys = data.keySet();
        // Copying the entries as extras lets the support check, the handler and the tapped
        // activity all read the payload from one Intent.
        for (String key : keys){
            intent.putExtra(key, data.get(key));
        }
        Log.i(TAG, "onMessageReceived: intent={}", intent.getExtras());

        if (NotificationUtils.isSupportedNotification(intent)) {
            // The app name is the default title. A non-empty arg1 replaces it.
            String message = getString(R.string.app_name);
            if (!TextUtils.isEmpty(intent.getStringExtra("arg1"))) {
                message = intent.getStringExtra("arg1");
            }
            if ("MIA".equals(intent.getStringExtra("action_loc_key"))) {
                // The intent is final so that the Runnable can capture it and hand it to
                // NotificationHandler on the executor.
                BinderExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHandler.handleNotification(FCMService.this, intent);
                    }
                });
            } else {
                // The notification id comes from the current time cast to int, which keeps the low
                // 32 bits and can be negative. Messages in different milliseconds get different
                // ids, so one notification does not replace another.
                showNotification(intent, message, (int) System.currentTimeMillis());
            }
        }

    }

    private void showNotification(Intent data, String title, int notifyId) {
        String content = NotificationUtils.getNotificationContent(this, data);
        NotificationCompat.Builder builder = buildNotification(this, notifyId, title, content, null, data);
        // These settings replace those from buildNotification. For example, the small icon becomes
        // ic_notification instead of the launcher icon.
        builder.setContentTitle(title).setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setTicker(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        Notification notification = builder.build();

        // OR-ing into defaults adds vibration and sound while keeping any bits already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE; // vibration
        notification.defaults |= Notification.DEFAULT_SOUND; // sound
        notification.defaults |= Notification.DEFAULT_VIBRATE; // vibration
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // notifyId is also the PendingIntent request code, which ties each notification to its own
        // tap intent.
        notificationManager.notify(notifyId, notification);
    }

    private NotificationCompat.Builder buildNotification(Context context, int notifyId, String title, String msg, Bitmap photo, Intent data) {
        Intent notificationIntent = new Intent(context, MEPNotificationActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("auto_launch", false);
        if (data != null)
            notificationIntent.putExtras(data);
        // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code would have its
        // extras replaced. Distinct notifyIds keep each tap intent's data separate.
        PendingIntent intent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id comes from the application and is required for notifications on API 26
        // and above.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,BinderApplication.getInstance().getNotificationChannelId());
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        BinderApplication.getInstance().getPreference("PREF_KEY_BRANDING_COLOR");
        mBuilder.setContentIntent(intent);
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());
        if (msg != null)
            mBuilder.setTicker(msg);
        if (photo != null)
            mBuilder.setLargeIcon(photo);
        // Green LED in ARGB, on for 1000 ms and off for 1000 ms.
        mBuilder.setLights(0xff00ff00, 1000, 1000);
        mBuilder.setContentTitle(title);
        return mBuilder;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
