/*
 * Exposes PlaybackVisualizationView to React Native under the name PlaybackVisualizationView.
 * createViewInstance builds the view and wires a GestureDetector fed by the view's touch listener.
 * Each color prop is converted from a string to a float array by StringToColorBufferConverter and
 * handed to the view. The audio file path is passed through unchanged. Three direct events are
 * exported so JavaScript can register onInitializeAudioFailed, onScrubbing and onScrubbingEnded
 * handlers.
 */
package com.renverex.temi.PlaybackVisualization;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.renverex.temi.StringToColorBufferConverter;

import java.util.Map;

public class PlaybackVisualizationViewManager extends SimpleViewManager<PlaybackVisualizationView> {
    public static final String REACT_CLASS = "PlaybackVisualizationView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PlaybackVisualizationView createViewInstance(final ThemedReactContext reactContext) {
        final PlaybackVisualizationView view = new PlaybackVisualizationView(reactContext);
        GestureDetector.SimpleOnGestureListener listener = new PlaybackVisualizationGestureListener(view);
        final GestureDetector gestureDetector = new GestureDetector(listener);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                boolean actionUp = motionEvent.getAction() == MotionEvent.ACTION_UP;
                boolean actionCancel = motionEvent.getAction() == MotionEvent.ACTION_CANCEL;
                boolean actionOutside = motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;

                // A lifted finger, a cancelled gesture or a touch outside all end scrubbing. The
                // event still goes on to the detector afterwards.
                if (actionUp | actionCancel | actionOutside) {
                    view.endScrubbing();
                }

                // Its result becomes the listener's result. Because the gesture listener's onDown
                // returns true, the down event is claimed and later move events keep arriving.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        return view;
    }

    @ReactProp(name = "strokeColor")
    public void setStrokeColor(PlaybackVisualizationView view,
                               @Nullable String strokeColor)
    {
        float[] strokeColorBuffer = StringToColorBufferConverter.stringToColorBuffer(strokeColor);

        view.setStrokeColor(strokeColorBuffer);
    }

    @ReactProp(name = "backgroundColor")
    public void setBackgroundColor(PlaybackVisualizationView view,
                               @Nullable String glBackgroundColor)
    {
        float[] glBackgroundColorBuffer = StringToColorBufferConverter.stringToColorBuffer(glBackgroundColor);

        view.setGlBackgroundColor(glBackgroundColorBuffer);
    }

    @ReactProp(name = "audioFilePath")
    public void setAudioFilePath(PlaybackVisualizationView view,
                               @Nullable String filePath)
    {
        // Unlike the color props, the path is not converted; the view also sends its id to the
        // renderer at this point.
        view.setFilePath(filePath);
    }

    @ReactProp(name = "positionIndicatorColor")
    public void setPositionIndicatorColor(PlaybackVisualizationView view,
                                 @Nullable String positionIndicatorColor)
    {
        float[] positionIndicatorColorBuffer = StringToColorBufferConverter.stringToColorBuffer(positionIndicatorColor);

        view.setPositionIndicatorColor(positionIndicatorColorBuffer);
    }

    @ReactProp(name = "windowColor")
    public void setWindowColor(PlaybackVisualizationView view, @Nullable String windowColor) {
        float[] windowColorBuffer = StringToColorBufferConverter.stringToColorBuffer(windowColor);

        view.setWindowColor(windowColorBuffer);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each event name to a registrationName of the same name, which is the handler prop
        // name JavaScript uses.
        return MapBuilder.of(
                "onInitializeAudioFailed", MapBuilder.of("registrationName", "onInitializeAudioFailed"),
                "onScrubbing", MapBuilder.of("registrationName", "onScrubbing"),
                "onScrubbingEnded", MapBuilder.of("registrationName", "onScrubbingEnded")
        );
    }
}
