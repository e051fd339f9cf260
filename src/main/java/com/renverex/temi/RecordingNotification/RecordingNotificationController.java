/*
 * Keeps one ongoing status-bar notification in step with the shared AudioRecorder, showing elapsed
 * time, recording or paused status, and a tap target that toggles recording. initialize builds the
 * single instance. Its constructor creates a low-importance channel and subscribes to the
 * recorder's time and state streams and to app lifecycle changes. Every update stores the latest
 * time or state in static fields, rebuilds the notification from them and posts it under one fixed
 * id, so each post replaces the last. Leaving the active recording or destroying the app cancels
 * it.
 */
package com.renverex.temi.RecordingNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.renverex.temi.AppLifeCycleHandler;
import com.renverex.temi.AppState;
import com.renverex.temi.AudioRecorder.AudioRecorder;
import com.renverex.temi.AudioRecorder.RecordingState;
import com.renverex.temi.MainActivity;
import com.renverex.temi.R;

import io.reactivex.functions.Consumer;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class RecordingNotificationController {

    private static NotificationManager notificationManager;

    private static String channel_id = "temi_recording_notification_channel";
    private static String channel_name = "Recording";
    private static String channel_description = "Display current recording time and status.";
    private static NotificationChannel notificationChannel;
    private static Notification notification;

    /**
     * Last elapsed time from the recorder; reset to zero when recording ends.
     */
    private static long recordingTimeMilliseconds;
    /**
     * NoRecording means no notification should be shown; any other value counts as an active
     * recording.
     */
    private static RecordingState recordingState;
    private static Context applicationContext;
    private static RecordingNotificationController instance;
    private PowerManager powerManager;

    /**
     * Only the first call creates the controller and builds the initial notification, using the
     * first context passed; later calls ignore their argument and return the same instance. With
     * nothing recorded yet, that first build shows the paused view with time "0:00".
     */
    public static RecordingNotificationController initialize(Context context) {
        if (instance == null) {
            instance = new RecordingNotificationController(context);
            instance.updateViewContent();
        }

        return instance;
    }

    private RecordingNotificationController(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            notificationChannel.enableVibration(false);
            notificationChannel.setDescription(channel_description);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Set before the subscriptions below, because the handlers they register read this
        // context, powerManager and recordingState.
        applicationContext = context;
        powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
        recordingState = RecordingState.NoRecording;

        setupRecordingSubscriptionActions();
        setupAppStateSubscriptionActions();
    }

    private void setupRecordingSubscriptionActions() {
        AudioRecorder.getInstance().currentTimeMillisecondsSubject.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long timeMilliseconds) throws Exception {
                // Catching here keeps a failed update from propagating out of the consumer, which
                // in RxJava would end this subscription; the notification is withdrawn instead of
                // left stale.
                try {
                    updateWithRecordingTime(timeMilliseconds);
                } catch (Exception exception) {
                    // If updating fails, drop the recording notification and report the error
                    notificationManager.cancel(R.integer.notification_id);
                    RaygunClient.send(exception);
                }
            }
        });

        AudioRecorder.getInstance().stateObservable.subscribe(new Consumer<RecordingState>() {
            @Override
            public void accept(RecordingState recordingState) throws Exception {
                try {
                    updateWithRecordingState(recordingState);
                } catch (Exception exception) {
                    // If updating fails, drop the recording notification and report the error
                    notificationManager.cancel(R.integer.notification_id);
                    RaygunClient.send(exception);
                }
            }
        });
    }

    private void setupAppStateSubscriptionActions() {
        AppLifeCycleHandler.appStateSubject.subscribe(new Consumer<AppState>(){
            @Override
            public void accept(AppState appState) throws Exception {
                switch (appState) {
                    case Background:
                        // Re-posts on going to the background only while a recording is active and
                        // the screen is on; lifecycle states other than these two are ignored.
                        if (hasActiveRecording() && powerManager.isScreenOn()) {
                            updateViewContentAndShowNotification();
                        }
                        break;
                    case Destroyed:
                        notificationManager.cancel(R.integer.notification_id);
                        break;
                }
            }
        });
    }

    public void updateWithRecordingTime(long timeMilliseconds) {
        // Stored even when nothing is recording, so the value is current if a later state change
        // makes the notification visible.
        recordingTimeMilliseconds = timeMilliseconds;

        if (!hasActiveRecording()) {
            return;
        }

        updateViewContentAndShowNotification();
    }

    public void updateWithRecordingState(RecordingState state) {
        recordingState = state;

        if (!RecordingNotificationController.hasActiveRecording()) {
            // Reset so the next recording's first notification does not show the old duration.
            recordingTimeMilliseconds = 0;
            notificationManager.cancel(R.integer.notification_id);
            return;
        }

        updateViewContentAndShowNotification();
    }

    private void updateViewContentAndShowNotification() {
        updateViewContent();
        showNotification();
    }

    public void showNotification() {
        // Same id as every cancel call, so this replaces rather than stacks the notification.
        notificationManager.notify(R.integer.notification_id, notification);
    }

    private static boolean hasActiveRecording() {
        return recordingState != RecordingState.NoRecording;
    }

    private PendingIntent getGoToAppIntent() {
        Intent intent = new Intent(applicationContext, MainActivity.class);
        // Brings an existing MainActivity to the front, clearing any activities above it, rather
        // than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(applicationContext, 0, intent, 0);
    }

    private PendingIntent getRecordPauseIntent() {
        Intent intent = new Intent(applicationContext, RecordToggleListener.class);
        // Explicit broadcast to RecordToggleListener, which pauses or resumes the recorder.
        return PendingIntent.getBroadcast(applicationContext, 0 , intent, 0);
    }

    /**
     * Whole seconds only, with hours shown only when non-zero. For example, 3,725,000 ms gives
     * 3725 s, which is 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 65,000 ms gives "1:05".
     */
    private String getRecordingDurationAsString(long millisecondDuration) {
        long totalSeconds = (millisecondDuration / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    private void updateViewContent() {
        int messageTextResourceId;
        int iconResourceId;
        int recordingToggleActionTextResourceId;

        // Only the Recording state shows the pause controls; any other state, including
        // NoRecording, shows the paused message and the record icon.
        if (recordingState == RecordingState.Recording) {
            messageTextResourceId = R.string.recording;
            iconResourceId = R.drawable.pause;
            recordingToggleActionTextResourceId = R.string.tap_to_pause;
        } else {
            messageTextResourceId = R.string.paused;
            iconResourceId = R.drawable.record;
            recordingToggleActionTextResourceId = R.string.tap_to_record;
        }

        RemoteViews remoteView =
                new RemoteViews(applicationContext.getPackageName(), R.layout.recording_notification);

        remoteView.setOnClickPendingIntent(R.id.record_pause_tappable_area, getRecordPauseIntent());
        remoteView.setTextViewText(R.id.message, applicationContext.getString(messageTextResourceId));
        remoteView.setTextViewText(
                R.id.time, getRecordingDurationAsString(recordingTimeMilliseconds)
        );
        remoteView.setTextViewText(
                R.id.prompt,
                applicationContext.getString(recordingToggleActionTextResourceId)
        );
        remoteView.setImageViewResource(R.id.record_pause_button, iconResourceId);

        // Rebuilt on every update from the current static values; setOngoing keeps the user from
        // swiping it away.
        notification = new NotificationCompat.Builder(applicationContext, channel_id)
                .setOngoing(true)
                .setSmallIcon(R.drawable.temi_status_bar_icon)
                .setCustomContentView(remoteView)
                .setContentIntent(getGoToAppIntent()).build();
    }

    /**
     * Returns the most recently built notification, or null before initialize has run.
     */
    public static Notification getRecordingNotification() {
        return notification;
    }
}
