/*
 * Tests audio import, duration lookup, playback and the playback waveform view against
 * Robolectric's media shadows. audioFile and rawTrack register metadata, player info and an
 * extractor track for a file, so the modules see a playable file of a chosen length; tests then
 * call modules through App, wait for recorded JS calls, and read the waveform renderer's private
 * fields with App.field. The waveform is loaded on the renderer's loadingAudioThread, so tests
 * join that thread before reading numDataPoints. Touch events carry explicit timestamps, and those
 * times are what tell a drag, a fling and a slow scroll apart.
 */
package com.renverex.temi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.uimanager.ThemedReactContext;
import com.renverex.mobileapps.audioduration.AudioDurationModule;
import com.renverex.mobileapps.audioplayer.AudioPlayerModule;
import com.renverex.temi.PlaybackVisualization.PlaybackVisualizationView;
import com.renverex.temi.PlaybackVisualization.PlaybackVisualizationViewManager;
import com.renverex.temi.RNAudioImporter.RNAudioImporterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackAndImportTest {
    /** A file Android's media framework reads as audio of the given length. */
    private static File audioFile(File directory, String name, int milliseconds) throws Exception {
        File file = new File(directory, name);
        // Four bytes only make the file exist; what the media framework reports comes from the
        // shadows below.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        // Metadata is keyed on the file's URI data source, so only lookups of that URI see
        // HAS_AUDIO.
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // The provider is global: every data source played afterwards gets this duration in
        // milliseconds and a preparation delay of 0, so the last audioFile call sets the length
        // for all files.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
        return file;
    }

    /** A raw 8 kHz track of a steady amplitude that Android's extractor and decoder read from the file. */
    private static File rawTrack(File directory, String name, int seconds, int channels, short amplitude) throws Exception {
        File file = audioFile(directory, name, seconds * 1000);
        // Raw PCM at 8000 Hz; KEY_DURATION is in microseconds, so 10 s gives 10,000,000.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, channels);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        // Two bytes per 16-bit sample, so 10 s mono needs 10 × 8000 × 1 × 2 = 160,000 bytes and
        // stereo 320,000, filled little-endian with one steady value.
        ByteBuffer samples = ByteBuffer.allocate(seconds * 8000 * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (samples.hasRemaining()) {
            samples.putShort(amplitude);
        }
        // The extractor track is keyed on the plain path, while audioFile keyed its metadata on
        // the file URI.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples.array());
        return file;
    }

    private static PlaybackVisualizationView waveform(App app, int id) {
        // The view is created with a ThemedReactContext over App's React context and activity; the
        // id set next is the first value in its receiveEvent calls, e.g. 7.
        PlaybackVisualizationViewManager manager = (PlaybackVisualizationViewManager) app.viewManager("PlaybackVisualizationView");
        PlaybackVisualizationView view = manager.createView(new ThemedReactContext(app.reactContext, app.activity));
        view.setId(id);
        return view;
    }

    /**
     * A share Intent with the file as EXTRA_STREAM; the referrer's host is what import reports as
     * sourceApplication.
     */
    private static Intent share(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.voicememos"));
        return intent;
    }

    @Test
    public void anAudioFileSharedToTheAppIsImported() throws Exception {
        // 3500 ms of audio, expected back as lengthInSeconds=3.5.
        File shared = audioFile(RuntimeEnvironment.getApplication().getCacheDir(), "interview.mp3", 3500);

        // The share Intent is handed to App at start, so the activity is launched with it.
        App app = new App(share(shared, "audio/mpeg"));

        String imported = new File(app.activity.getFilesDir(), "Temi/interview.mp3").getAbsolutePath();
        App.awaitJsCall(call -> call.startsWith("emit [ImportCompletedNotification"));
        List<String> importCalls = App.jsCalls();
        // Keeping only calls that mention Import leaves exactly the started and completed events,
        // in that order.
        importCalls.removeIf(call -> !call.contains("Import"));
        assertEquals(List.of(
            "emit [ImportStartedNotification, null]",
            "emit [ImportCompletedNotification, {temporaryFilePath=" + imported
                + ", lengthInSeconds=3.5, sourceApplication=com.example.voicememos}]"), importCalls);
        assertTrue(new File(imported).isFile());
        App.JsPromise inProgress = new App.JsPromise();
        ((RNAudioImporterModule) app.module("RNAudioImporter")).importInProgress(inProgress);
        // Once the completion event is out, the importer must report no import in progress.
        assertEquals(false, inProgress.value());
    }

    @Test
    public void aFileOfAnotherTypeOpenedWithTheRunningAppIsNotImported() throws Exception {
        // audioFile registers audio metadata, yet the text/plain type alone must keep this file
        // from being imported.
        File opened = audioFile(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt", 3500);
        App app = new App();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(opened), "text/plain");
        view.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.voicememos"));

        // newIntent delivers the Intent to the already running activity rather than starting a new
        // one.
        app.controller.newIntent(view);

        // The completion event still comes, with a null path and 0.0 seconds, and keeps the
        // referrer as sourceApplication.
        App.awaitJsCall(call -> call.equals("emit [ImportCompletedNotification, "
            + "{temporaryFilePath=null, lengthInSeconds=0.0, sourceApplication=com.example.voicememos}]"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Temi/notes.txt").exists());
    }

    @Test
    public void durationResolvesInSecondsAndRejectsAnUnreadableFile() throws Exception {
        App app = new App();
        AudioDurationModule duration = app.module("AudioDuration");
        String path = "/sdcard/memo.m4a";
        // The duration metadata is a millisecond string: "4250" must resolve as 4.25 seconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app.activity, Uri.parse(path)),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "4250");

        App.JsPromise known = new App.JsPromise();
        duration.getDuration(path, known);
        assertEquals(4.25, known.value());

        App.JsPromise unknown = new App.JsPromise();
        // No metadata exists for this path, so the promise rejects with a message prefixed by the
        // method name.
        duration.getDuration("/sdcard/missing.m4a", unknown);
        assertTrue(unknown.rejection().startsWith("getDuration: "));
    }

    private static MotionEvent touch(int action, long time, float x) {
        // All touches sit at y=50 and use down time 0; only the action, event time and x vary.
        return MotionEvent.obtain(0, time, action, x, 50, 0);
    }

    @Test
    public void thePlaybackWaveformDecodesTheFileAndScrubbingSeeksThePlayer() throws Exception {
        App app = new App();
        File file = rawTrack(app.activity.getFilesDir(), "memo.wav", 10, 1, (short) 3000);
        AudioPlayerModule audioPlayer = app.module("AudioPlayer");
        App.JsPromise track = new App.JsPromise();
        audioPlayer.setTrack(file.getPath(), track);
        // setTrack resolves the length in seconds: the 10,000 ms from the player info gives 10.0.
        assertEquals(10.0, track.value());
        audioPlayer.play(new App.JsPromise());
        // One second of looper time while playing, then another while paused, must leave the
        // position at 1.0 s: pausing stops it advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        audioPlayer.pause(new App.JsPromise());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.0, audioPlayer.player.currentPositionInSeconds(), 0.01);

        PlaybackVisualizationView view = waveform(app, 7);
        ((PlaybackVisualizationViewManager) app.viewManager("PlaybackVisualizationView")).setAudioFilePath(view, file.getPath());
        Object renderer = App.field(view, "renderer");
        ((Thread) App.field(renderer, "loadingAudioThread")).join(10000);
        int columns = (int) App.field(renderer, "numDataPoints");
        // 10 s at about 50 columns a second gives 500, with 5 columns of slack.
        assertTrue("about 50 columns a second: " + columns, Math.abs(columns - 500) <= 5);

        long start = SystemClock.uptimeMillis();
        // From 1.0 s, dragging 100 px left from x=300 to 200 is expected to move the playhead to
        // 1.4 s: one onScrubbing event with that time, then onScrubbingEnded on lift.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, start + 500, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, start + 1000, 200));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> viewEvents = App.jsCalls();
        viewEvents.removeIf(call -> !call.startsWith("receiveEvent"));
        assertEquals(2, viewEvents.size());
        assertTrue(viewEvents.get(0), viewEvents.get(0).startsWith("receiveEvent [7, onScrubbing, {currentTime="));
        assertEquals(1.4, Double.parseDouble(viewEvents.get(0).replaceAll(".*currentTime=(.*)}]", "$1")), 0.01);
        assertEquals("receiveEvent [7, onScrubbingEnded, null]", viewEvents.get(1));
        // Lifting after the drag also seeks the player to the scrubbed time.
        assertEquals(1.4, audioPlayer.player.currentPositionInSeconds(), 0.01);

        // A fast swipe flings; a slow scroll that catches the strip stops the fling, and its lift seeks.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start + 2000, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, start + 2050, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, start + 2100, 100));
        // 200 px in 100 ms is fast enough to leave the strip flinging after the lift.
        assertTrue((boolean) App.field(renderer, "isFlinging"));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start + 2200, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, start + 2700, 250));
        // This slow 50 px drag over 500 ms catches the fling; its lift ends scrubbing and the
        // player is expected at 3.5 s.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, start + 3200, 250));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> afterFling = App.jsCalls();
        assertEquals("receiveEvent [7, onScrubbingEnded, null]", afterFling.get(afterFling.size() - 1));
        assertEquals(3.5, audioPlayer.player.currentPositionInSeconds(), 0.01);
    }

    @Test
    public void aStereoFileGivesOneColumnPerStepOfBothChannels() throws Exception {
        App app = new App();
        PlaybackVisualizationView view = waveform(app, 8);

        // Two channels of the same 10 s: the column count must still be about 500, so both
        // channels at one step make a single column.
        view.setFilePath(rawTrack(app.activity.getFilesDir(), "stereo.wav", 10, 2, (short) 3000).getPath());

        Object renderer = App.field(view, "renderer");
        ((Thread) App.field(renderer, "loadingAudioThread")).join(10000);
        int columns = (int) App.field(renderer, "numDataPoints");
        assertTrue("about 50 columns a second: " + columns, Math.abs(columns - 500) <= 5);
    }

    @Test
    public void aFileThePlayerCannotPlayIsRejected() throws Exception {
        App app = new App();
        App.JsPromise track = new App.JsPromise();

        ((AudioPlayerModule) app.module("AudioPlayer")).setTrack(new File(app.activity.getFilesDir(), "gone.aac").getPath(), track);

        assertTrue(track.rejection().startsWith("setTrack: "));
    }

    @Test
    public void aMissingFileFailsToInitializeAndStopsTheLoadBeforeIt() throws Exception {
        App app = new App();
        PlaybackVisualizationView view = waveform(app, 9);
        // A 60 s track makes the first load long enough to still be running when the path changes.
        view.setFilePath(rawTrack(app.activity.getFilesDir(), "long.wav", 60, 1, (short) 3000).getPath());
        Object renderer = App.field(view, "renderer");
        Thread earlierLoad = (Thread) App.field(renderer, "loadingAudioThread");
        // Polls for up to about 5 s until the first load has produced some columns, so it is under
        // way.
        for (int i = 0; i < 5000 && (int) App.field(renderer, "numDataPoints") == 0; i++) {
            Thread.sleep(1);
        }

        // Switching to a missing file must emit onInitializeAudioFailed for view 9.
        view.setFilePath(new File(app.activity.getFilesDir(), "gone.aac").getPath());

        App.awaitJsCall(call -> call.equals("receiveEvent [9, onInitializeAudioFailed, null]"));
        earlierLoad.join(10000);
        // After the earlier load's thread ends, no columns remain: its partial data is not kept.
        assertEquals(0, App.field(renderer, "numDataPoints"));
    }
}
