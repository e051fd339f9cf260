/*
 * Exposes a React Native method that reads an audio source's duration from its metadata. It
 * resolves a Promise with the length in seconds, or rejects it with the error.
 */
package com.renverex.mobileapps.audioduration;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AudioDurationModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    public AudioDurationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name.
        return "AudioDuration";
    }
    @ReactMethod
    public void getDuration(String path, Promise promise) {
        try {
            Uri uri = Uri.parse(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.reactContext, uri);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // When the metadata has no duration, extractMetadata returns null, parseInt throws,
            // and the catch rejects. For example, "2500" resolves as 2.5.
            int mSeconds = Integer.parseInt(durationStr);
            // duration is reported in milliseconds; resolve with seconds
            promise.resolve(mSeconds / 1000.0);
        } catch (Exception e) {
            // Any failure, such as a path that cannot be parsed or opened, rejects with the code
            // "getDuration".
            promise.reject("getDuration", e);
        }
    }
}
