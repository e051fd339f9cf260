/*
 * Shows a live audio waveform on demand: each recording update from the recorder hands its RMS
 * value to the renderer and asks for a redraw, as do colour changes. The app state stream gates
 * those redraw requests, so while the app is not in the foreground data still accumulates but no
 * frame is requested.
 */
package com.renverex.temi.RecordingVisualization;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.renverex.temi.AppLifeCycleHandler;
import com.renverex.temi.AppState;
import com.renverex.temi.AudioRecorder.AudioRecorder;
import com.renverex.temi.AudioRecorder.RecordingUpdate;

import io.reactivex.disposables.CompositeDisposable;

public class RecordingVisualizationView extends GLSurfaceView {
    static final int OPEN_GL_VERSION = 2;
    private RecordingVisualizationRenderer renderer;
    private boolean canShowVisualization;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public RecordingVisualizationView(Context context) {
        super(context);

        renderer = new RecordingVisualizationRenderer();
        canShowVisualization = true;

        // Create an OpenGL ES 2.0 context
        setEGLContextClientVersion(OPEN_GL_VERSION);

        setRenderer(renderer);

        // Frames are drawn only on requestRender, so every data or colour change must go through
        // tryRequestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        subscriptions.add(AppLifeCycleHandler.appStateSubject.subscribe(appState -> canShowVisualization = appState == AppState.Foreground));

        subscriptions.add(AudioRecorder.getInstance().recordingUpdateObservable.subscribe(this::handleRecordingUpdate));
    }

    /**
     * Called when React Native drops the view, so the app state and the recorder no longer hold it.
     */
    public void unsubscribe() {
        // Disposes both subscriptions, so after this the view gets no more recorder updates or app
        // state changes.
        subscriptions.dispose();
    }

    public void setStrokeColor(float[] strokeColorBuffer) {
        renderer.setStrokeColor(strokeColorBuffer);
        tryRequestRender();
    }

    public void setGlBackgroundColor(float[] glBackgroundColor) {
        renderer.setBackgroundColor(glBackgroundColor);
        tryRequestRender();
    }

    public void handleRecordingUpdate(RecordingUpdate update) {
        // The value is stored even when rendering is suppressed, so the waveform is current once
        // redraws resume.
        renderer.addRecordingData(update.audioDataRMS);
        tryRequestRender();
    }

    private void tryRequestRender() {
        if (canShowVisualization) {
            requestRender();
        }
    }
}
