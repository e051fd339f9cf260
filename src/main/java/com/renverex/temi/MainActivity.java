/*
 * The React Native activity hosting the Temi component also imports audio files sent to the app.
 * Both the launching intent and any later one go through importSharedAudio, which picks the file
 * Uri by intent action and hands it to one shared AudioImporter on a new thread.
 */
package com.renverex.temi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;
import com.renverex.temi.RNAudioImporter.AudioImporter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class MainActivity extends ReactActivity {
    /**
     * Passed to the AudioImporter when it is first created.
     */
    private static final HashSet<String> IMPORTABLE_MIME_TYPES = new HashSet<>(Arrays.asList(
        "audio/mpeg", "audio/mp3", "audio/mp4", "audio/x-m4a", "audio/aac", "audio/wav",
        "audio/x-wav", "audio/ogg", "audio/3gpp", "audio/amr", "audio/flac"
    ));

    /**
     * Static, so all activity instances share one importer; created on first use.
     */
    private static AudioImporter audioImporter;

    @Override
    protected String getMainComponentName() {
        return "Temi";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles a file in the intent that launched the activity.
        importSharedAudio(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        importSharedAudio(intent);
    }

    /**
     * Hands an audio file shared to the app (ACTION_SEND) or opened with it (ACTION_VIEW) to the
     * importer on a background thread.
     */
    private void importSharedAudio(final Intent intent) {
        // ACTION_SEND carries the file in EXTRA_STREAM, ACTION_VIEW in the data Uri; any other
        // action yields null and nothing is imported.
        final Uri fileUri = Intent.ACTION_SEND.equals(intent.getAction())
            ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)
            : Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        if (fileUri == null) {
            return;
        }

        // Read on the UI thread and captured for the worker; it may still be null while React is
        // starting.
        final ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
        final Uri referrer = getReferrer();
        // The referrer's host is passed as the source application; null when no referrer is known.
        final String sourceApplication = referrer == null ? null : referrer.getHost();

        // Importing runs on its own thread so it does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getAudioImporter().importFile(reactContext, fileUri, intent.getType(), sourceApplication);
                } catch (IOException e) {
                    // Only IOException is reported to Raygun; other exceptions end the thread
                    // uncaught.
                    RaygunClient.send(e);
                }
            }
        }).start();
    }

    /**
     * Synchronized so simultaneous imports share one importer; if the constructor throws, the
     * field stays null and the next import tries again.
     */
    private static synchronized AudioImporter getAudioImporter() throws IOException {
        if (audioImporter == null) {
            audioImporter = new AudioImporter(IMPORTABLE_MIME_TYPES);
        }
        return audioImporter;
    }
}
