package com.renverex.temi;

import com.renverex.mobileapps.audioplayer.AudioPlayer;
import com.renverex.temi.AudioRecorder.AudioRecorder;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    /**
     * The module, the notification, its toggle and the waveform all share the one recorder.
     */
    @Provides
    AudioRecorder provideAudioRecorder() {
        return AudioRecorder.getInstance();
    }

    @Provides
    AudioPlayer provideAudioPlayer() {
        return new AudioPlayer();
    }
}
