/*
 * Exposes the waveform view to React Native under the registered name, creating one view per
 * instance, turning the string colour props into float buffers for it, and releasing its
 * subscriptions when the view is dropped.
 */
package com.renverex.temi.RecordingVisualization;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.renverex.temi.StringToColorBufferConverter;

public class RecordingVisualizationViewManager extends SimpleViewManager<RecordingVisualizationView> {
    public static final String REACT_CLASS = "RecordingVisualizationView";

    @Override
    protected RecordingVisualizationView createViewInstance(ThemedReactContext reactContext) {
        return new RecordingVisualizationView(reactContext);
    }

    @Override
    public void onDropViewInstance(RecordingVisualizationView view) {
        super.onDropViewInstance(view);
        // Without this the recorder and app state streams would keep referencing the dropped view.
        view.unsubscribe();
    }

    @ReactProp(name = "strokeColor")
    public void setStrokeColor(RecordingVisualizationView view, String strokeColor) {
        view.setStrokeColor(StringToColorBufferConverter.stringToColorBuffer(strokeColor));
    }

    /**
     * The renderer applies the new clear colour on the next drawn frame.
     */
    @ReactProp(name = "backgroundColor")
    public void setBackgroundColor(RecordingVisualizationView view, String backgroundColor) {
        view.setGlBackgroundColor(StringToColorBufferConverter.stringToColorBuffer(backgroundColor));
    }

    @Override
    public String getName() { return REACT_CLASS; }
}
