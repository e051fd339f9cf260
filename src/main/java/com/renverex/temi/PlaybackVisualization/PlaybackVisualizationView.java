/*
 * Hosts an OpenGL ES 2.0 surface whose drawing is handed to a PlaybackVisualizationRenderer. Each
 * setter forwards a React prop value to that renderer, and the gesture methods forward scroll,
 * fling and end-of-scrub events. The renderer is created in the constructor before setRenderer.
 * Continuous render mode redraws every frame rather than on request. Detaching from the window
 * stops the renderer's loading thread.
 */
package com.renverex.temi.PlaybackVisualization;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.facebook.react.bridge.ReactContext;

public class PlaybackVisualizationView extends GLSurfaceView {
    static final int OPEN_GL_VERSION = 2;

    private PlaybackVisualizationRenderer renderer;

    public PlaybackVisualizationView(ReactContext reactContext) {
        super(reactContext);
        // The stroke width is given in dp and scaled by screen density to pixels.
        float stroke = 1.25f;
        // On a screen with density 3, this gives 3.75 pixels.
        float strokeWidth = stroke * getResources().getDisplayMetrics().density;

        renderer = new PlaybackVisualizationRenderer(strokeWidth, reactContext);

        setEGLContextClientVersion(OPEN_GL_VERSION);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void setStrokeColor(float[] strokeColor) {
        renderer.setStrokeColor(strokeColor);
    }

    public void setGlBackgroundColor(float[] glBackgroundColor) {
        renderer.setBackgroundColor(glBackgroundColor);
    }

    public void setFilePath(String filePath) {
        // Passes the current view id first, on each call, so the renderer holds it before it gets
        // the path.
        renderer.setViewId(this.getId());
        renderer.setFilePath(filePath);
    }

    public void setPositionIndicatorColor(float[] positionIndicatorColor) {
        renderer.setPositionIndicatorColor(positionIndicatorColor);
    }

    public void setWindowColor(float[] windowColor) {
        // Reads four components, so windowColor must hold at least four values.
        GLES20.glClearColor(
                windowColor[0], windowColor[1],
                windowColor[2], windowColor[3]
        );

        renderer.setWindowColor(windowColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stop the renderer's loading thread
        renderer.invalidateLoadingThread();
    }

    public void scrollVisualization(float distanceX) {
        renderer.scrollVisualization(distanceX);
    }

    public void flingVisualization(float velocityX) {
        renderer.flingVisualization(velocityX);
    }

    /**
     * Occurs when the user stops scrubbing the waveform
     */
    public void endScrubbing() {
        renderer.endScrubbing();
    }
}
