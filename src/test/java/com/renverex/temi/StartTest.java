/*
 * Starts MainActivity through App with no Intent and checks what start-up registers: six native
 * modules by name, both visualization view managers, the activity as the React context's current
 * activity, and the push notification channel.
 */
package com.renverex.temi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityStartsWithEveryModuleViewManagerAndThePushChannel() {
        App app = new App();

        for (String name : new String[] {"AudioDuration", "AudioPlayer", "RNAudioRecorder", "RNAudioImporter",
                "RNDropboxAuthorizer", "RNShareUtil"}) {
            // Each module's getName must equal the name it is looked up by.
            assertEquals(name, app.reactContext.getNativeModule(name).getName());
        }
        assertNotNull(app.viewManager("RecordingVisualizationView"));
        assertNotNull(app.viewManager("PlaybackVisualizationView"));
        assertEquals(app.activity, app.reactContext.getCurrentActivity());

        NotificationManager notificationManager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from resources, so the check follows whatever
        // push_notification_channel_id holds.
        assertNotNull(notificationManager.getNotificationChannel(app.activity.getString(R.string.push_notification_channel_id)));
    }
}
