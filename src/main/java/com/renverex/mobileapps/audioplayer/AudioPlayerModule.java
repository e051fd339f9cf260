package com.renverex.mobileapps.audioplayer;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Holds the app's AudioPlayer, which the playback waveform reads and seeks.
 */
public class AudioPlayerModule extends ReactContextBaseJavaModule {
    public final AudioPlayer player = new AudioPlayer();

    public AudioPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AudioPlayer";
    }

    /**
     * Loads the file as the track; resolves with its duration in seconds.
     */
    @ReactMethod
    public void setTrack(String filePath, Promise promise) {
        if (player.setTrack(filePath, null)) {
            promise.resolve(player.getDuration());
        } else {
            promise.reject("setTrack", "Cannot play " + filePath);
        }
    }

    @ReactMethod
    public void play(Promise promise) {
        player.play();
        promise.resolve(null);
    }

    @ReactMethod
    public void pause(Promise promise) {
        player.pause();
        promise.resolve(null);
    }
}
