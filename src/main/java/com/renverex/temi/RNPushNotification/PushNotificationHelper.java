/*
 * Registers the app's push notification channel with vibration, lights and a white light colour,
 * reading its id, name and description from string resources. On Android versions before 8.0 there
 * are no channels, and the method does nothing beyond fetching the notification manager.
 */
package com.renverex.temi.RNPushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renverex.temi.R;

public class PushNotificationHelper {
    public static void createPushNotificationChannel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.push_notification_channel_id);
            String channelName = context.getString(R.string.push_notification_channel_name);
            String channelDescription = context.getString(R.string.push_notification_channel_description);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLightColor(context.getColor(R.color.white));
            mChannel.setDescription(channelDescription);
            // Calling this again with the same channel id does not add a second channel, so it can
            // run on every start.
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
