/*
 * The application creates the React Native host with the app's two packages and sets up
 * process-wide state in onCreate. That state is the static application context, lifecycle
 * callbacks feeding AppState, and the push notification channel.
 */
package com.renverex.temi;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.renverex.temi.PlaybackVisualization.PlaybackVisualizationPackage;
import com.renverex.temi.RNPushNotification.PushNotificationHelper;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Null until onCreate has run.
     */
    private static Context appContext;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The packages' native modules and view managers are what JavaScript can reach.
            return Arrays.<ReactPackage>asList(
                new TemiPackage(),
                new PlaybackVisualizationPackage()
            );
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Registering here lets AppLifeCycleHandler see every activity's resume, pause and
        // destroy.
        registerActivityLifecycleCallbacks(new AppLifeCycleHandler());
        // The channel is created at startup, before any push notification is posted.
        PushNotificationHelper.createPushNotificationChannel(this);
    }
}
