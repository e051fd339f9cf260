/*
 * Checks the recording service's foreground notification. record starts AudioRecordingService; the
 * test builds the service by hand from the started Intent, then inflates the notification's
 * RemoteViews to read its text views by id. A tap on the toggle is simulated by broadcasting to
 * RecordToggleListener and idling the looper. The steps run in order, and each state depends on
 * the previous one: recording, paused, activity destroyed, recording again, completed.
 */
package com.renverex.temi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renverex.temi.AudioRecorder.AudioRecordingService;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule;
import com.renverex.temi.RecordingNotification.RecordToggleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RecordingNotificationTest {
    private final App app = new App();
    /**
     * The shadow reads notifications posted under the fixed id R.integer.notification_id.
     */
    private final ShadowNotificationManager notifications =
        shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));

    private String shown(int viewId) {
        Notification notification = notifications.getNotification(R.integer.notification_id);
        // apply inflates the notification's RemoteViews into a parent so the text can be read like
        // an ordinary view.
        View view = notification.contentView.apply(app.activity, new FrameLayout(app.activity));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    private void tapRecordPause() {
        // An explicit broadcast to the listener class; idling the main looper runs the delivery.
        app.activity.sendBroadcast(new Intent(app.activity, RecordToggleListener.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingShowsAnOngoingNotificationWithTimeAndAToggle() throws Exception {
        App.microphoneHears((short) 500);
        AudioRecorderModule recorder = app.module("RNAudioRecorder");
        recorder.record(new App.JsPromise());
        Intent serviceIntent = shadowOf(app.activity.getApplication()).getNextStartedService();
        assertEquals(AudioRecordingService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric does not run the started service itself, so it is created and given one
        // start command (flags 0, start id 1).
        AudioRecordingService service = Robolectric.buildService(AudioRecordingService.class, serviceIntent).create().startCommand(0, 1).get();

        assertEquals(R.integer.notification_id, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = notifications.getNotification(R.integer.notification_id);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Polls for up to 100 × 20 ms = 2 s for the time to move off 0:00.
        for (int i = 0; i < 100 && shown(R.id.time).equals("0:00"); i++) {
            Thread.sleep(20);
        }
        assertNotEquals("0:00", shown(R.id.time));
        assertEquals("Recording", shown(R.id.message));
        assertEquals("Tap to pause", shown(R.id.prompt));

        tapRecordPause();
        assertEquals("Paused", shown(R.id.message));
        assertEquals("Tap to record", shown(R.id.prompt));

        // Tearing down the activity is expected to remove the notification.
        app.controller.pause().stop().destroy();
        assertNull(notifications.getNotification(R.integer.notification_id));

        // Toggling after that resumes the paused recording, and the notification must show it
        // again.
        tapRecordPause();
        assertEquals("Recording", shown(R.id.message));

        // Completing the recording removes the notification for good.
        App.stopSound();
        recorder.completeRecording(false, new App.JsPromise());
        assertNull(notifications.getNotification(R.integer.notification_id));
    }
}
