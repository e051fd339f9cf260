package com.renverex.temi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityStartsWithEveryModuleViewManagerAndThePushChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ReactApplicationContext reactContext = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        for (String name : new String[] {"AudioDuration", "AudioPlayer", "RNAudioRecorder", "RNAudioImporter",
                "RNDropboxAuthorizer", "RNShareUtil"}) {
            assertNotNull(name, reactContext.getNativeModule(name));
        }
        List<String> viewManagerNames = new ArrayList<>();
        for (ViewManager viewManager : ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(reactContext)) {
            viewManagerNames.add(viewManager.getName());
        }
        assertEquals(List.of("RecordingVisualizationView", "PlaybackVisualizationView"), viewManagerNames);
        assertEquals(activity, reactContext.getCurrentActivity());

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel(activity.getString(R.string.push_notification_channel_id)));
    }
}
