/*
 * Runs the recorder module through record, pause, resume, complete and cancel against
 * Robolectric's AudioRecord, with App.microphoneHears supplying a steady sample value. The module
 * reports through emitted events and promise methods; the assertions expect recordingState 2 while
 * recording, 1 when paused and 0 after completion. All tests use the one temp file at
 * MediaEncoder.getTempFilename(), and the @After hook stops the sound and cancels, so each test
 * ends with the recorder cancelled.
 */
package com.renverex.temi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renverex.temi.AudioRecorder.MediaEncoder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule;
import com.renverex.temi.RecordingVisualization.RecordingVisualizationView;
import com.renverex.temi.RecordingVisualization.RecordingVisualizationViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final App app = new App();
    /**
     * Field initialisers run in order, so app exists before its module is looked up.
     */
    private final AudioRecorderModule recorder = app.module("RNAudioRecorder");

    @After
    public void endRecording() throws Exception {
        // The sound is stopped before cancel, then the cancel's result is read.
        App.stopSound();
        App.JsPromise cancelled = new App.JsPromise();
        recorder.cancel(cancelled);
        cancelled.value();
    }

    @Test
    public void recordPauseResumeCompleteLeavesAnAdtsFile() throws Exception {
        App.microphoneHears((short) 1000);
        App.JsPromise recorded = new App.JsPromise();
        recorder.record(recorded);
        recorded.value();

        App.awaitJsCall(call -> call.equals("emit [RevVoiceRecorderStateChangedNotification, {recordingState=2}]"));
        // recordingData 1000.0 matches the steady sample the microphone was given.
        App.awaitJsCall(call -> call.startsWith("emit [RecordCallbackSuccessNotification, {currentTimeSeconds=0.0, recordingData=1000.0}]"));
        App.JsPromise isRecording = new App.JsPromise();
        recorder.isRecording(isRecording);
        assertEquals(true, isRecording.value());

        App.JsPromise paused = new App.JsPromise();
        recorder.pause(paused);
        paused.value();
        App.awaitJsCall(call -> call.equals("emit [RevVoiceRecorderStateChangedNotification, {recordingState=1}]"));
        App.JsPromise lengthAtPause = new App.JsPromise();
        recorder.currentLengthSeconds(lengthAtPause);
        double secondsAtPause = (double) lengthAtPause.value();
        assertTrue(secondsAtPause > 0);
        Thread.sleep(100);
        App.JsPromise lengthWhilePaused = new App.JsPromise();
        recorder.currentLengthSeconds(lengthWhilePaused);
        // While paused, the length must stay exactly the same across 100 ms.
        assertEquals(secondsAtPause, (double) lengthWhilePaused.value(), 0);

        // Calling record again resumes, so the length has to grow past the paused value.
        recorder.record(new App.JsPromise());
        Thread.sleep(200);
        App.JsPromise lengthAfterResume = new App.JsPromise();
        recorder.currentLengthSeconds(lengthAfterResume);
        assertTrue((double) lengthAfterResume.value() > secondsAtPause);

        App.stopSound();
        App.JsPromise completed = new App.JsPromise();
        recorder.completeRecording(false, completed);
        completed.value();

        App.awaitJsCall(call -> call.equals("emit [RevVoiceRecorderStateChangedNotification, {recordingState=0}]"));
        byte[] file = Files.readAllBytes(new File(MediaEncoder.getTempFilename()).toPath());
        assertTrue(file.length > 7);
        assertEquals((byte) 0xFF, file[0]);
        assertEquals((byte) 0xF9, file[1]);
        // The module's constant tempRecordingFilePath names the same file the encoder wrote.
        assertEquals(MediaEncoder.getTempFilename(), recorder.getConstants().get("tempRecordingFilePath"));
        App.JsPromise lengthAfterComplete = new App.JsPromise();
        recorder.currentLengthSeconds(lengthAfterComplete);
        // After completion, the current length resets to 0.0.
        assertEquals(0.0, lengthAfterComplete.value());
    }

    @Test
    public void cancelRemovesTheRecording() throws Exception {
        App.microphoneHears((short) 1000);
        recorder.record(new App.JsPromise());
        App.awaitJsCall(call -> call.startsWith("emit [RecordCallbackSuccessNotification"));

        App.stopSound();
        App.JsPromise cancelled = new App.JsPromise();
        recorder.cancel(cancelled);
        cancelled.value();

        // Cancelling deletes the temp file and leaves the recorder not recording.
        assertFalse(new File(MediaEncoder.getTempFilename()).exists());
        App.JsPromise isRecording = new App.JsPromise();
        recorder.isRecording(isRecording);
        assertEquals(false, isRecording.value());
    }

    @Test
    public void theRecordingWaveformTakesItsColoursAndFollowsTheRecorder() throws Exception {
        RecordingVisualizationViewManager manager = (RecordingVisualizationViewManager) app.viewManager("RecordingVisualizationView");
        RecordingVisualizationView view = manager.createView(new ThemedReactContext(app.reactContext, app.activity));
        manager.setStrokeColor(view, "#4A90E2");
        Object renderer = App.field(view, "renderer");
        // "#4A90E2" becomes RGBA floats 0x4A/255 ≈ 0.290, 0x90/255 ≈ 0.565, 0xE2/255 ≈ 0.886, with
        // alpha 1.
        assertArrayEquals(new float[] {0x4A / 255f, 0x90 / 255f, 0xE2 / 255f, 1f}, (float[]) App.field(renderer, "strokeColor"), 1e-6f);
        assertEquals(0, App.field(renderer, "numDataPoints"));

        App.microphoneHears((short) 800);
        recorder.record(new App.JsPromise());
        App.awaitJsCall(call -> call.startsWith("emit [RecordCallbackSuccessNotification"));

        assertTrue((int) App.field(renderer, "numDataPoints") > 0);
        // The second float of the vertex data equals the sample the microphone was given, 800.
        assertEquals(800f, ((float[]) App.field(renderer, "triangleVerticesData"))[1], 0);

        manager.onDropViewInstance(view);
        Thread.sleep(50);
        // After the view is dropped, the column count is read once and must not change over the
        // next 200 ms.
        int columnsWhenDropped = (int) App.field(renderer, "numDataPoints");
        Thread.sleep(200);
        assertEquals(columnsWhenDropped, App.field(renderer, "numDataPoints"));
    }

    @Test
    public void aRecordingThatCannotBePreparedIsReportedAndTheRecorderStaysUsable() throws Exception {
        // A directory at the temp file path keeps the recording from being prepared, which must be
        // reported as errorCode 0.
        new File(MediaEncoder.getTempFilename()).mkdirs();
        App.microphoneHears((short) 1000);
        recorder.record(new App.JsPromise());
        App.awaitJsCall(call -> call.equals("emit [RecordCallbackFailureNotification, {errorCode=0}]"));

        App.JsPromise paused = new App.JsPromise();
        // pause is called from another thread; its promise must resolve with null, and the
        // recorder must not count as recording.
        new Thread(() -> recorder.pause(paused)).start();
        assertNull(paused.value());
        App.JsPromise isRecording = new App.JsPromise();
        recorder.isRecording(isRecording);
        assertEquals(false, isRecording.value());
    }

    @Test
    public void aMicrophoneThatFailsWhileRecordingIsReported() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every read reports ERROR_DEAD_OBJECT, which the module must report as errorCode
                // 4.
                return android.media.AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        recorder.record(new App.JsPromise());

        App.awaitJsCall(call -> call.equals("emit [RecordCallbackFailureNotification, {errorCode=4}]"));
    }
}
