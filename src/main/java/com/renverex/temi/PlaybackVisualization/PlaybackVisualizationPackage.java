/*
 * Registers the playback visualization with React Native. It adds no native modules and exactly
 * one view manager, PlaybackVisualizationViewManager, through which JavaScript creates and
 * configures the OpenGL view.
 */
package com.renverex.temi.PlaybackVisualization;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackVisualizationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Arrays.<ViewManager>asList(
            new PlaybackVisualizationViewManager()
        );
    }
}
