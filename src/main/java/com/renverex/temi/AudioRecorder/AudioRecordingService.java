/*
 * Runs as a foreground service while recording, showing the notification from
 * RecordingNotificationController.
 */
package com.renverex.temi.AudioRecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renverex.temi.R;
import com.renverex.temi.RecordingNotification.RecordingNotificationController;

/**
 * Keeps the app in the foreground while recording, showing the recording notification.
 */
public class AudioRecordingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The controller must be initialized before it can hand out the notification.
        RecordingNotificationController.initialize(getApplicationContext());
        startForeground(R.integer.notification_id, RecordingNotificationController.getRecordingNotification());

        // Android does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so only started use works.
        return null;
    }
}
