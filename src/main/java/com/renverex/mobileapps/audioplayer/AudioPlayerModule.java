package com.renverex.mobileapps.audioplayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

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
}
