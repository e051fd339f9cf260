/*
 * The package registers six native modules and one view manager with React Native. Each call
 * creates new instances, so the modules hold only the state they build themselves.
 */
package com.renverex.temi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.renverex.mobileapps.audioduration.AudioDurationModule;
import com.renverex.mobileapps.audioplayer.AudioPlayerModule;
import com.renverex.temi.RNAudioImporter.RNAudioImporterModule;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule;
import com.renverex.temi.RNDropboxAuthorizer.DropboxAuthorizerModule;
import com.renverex.temi.RNSharingUtil.ShareUtilModule;
import com.renverex.temi.RecordingVisualization.RecordingVisualizationViewManager;

import java.util.Arrays;
import java.util.List;

public class TemiPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Each module is found from JavaScript by the name its getName returns, for example
        // "AudioPlayer" for AudioPlayerModule.
        return Arrays.<NativeModule>asList(
            new AudioDurationModule(reactApplicationContext),
            new AudioPlayerModule(reactApplicationContext),
            new AudioRecorderModule(reactApplicationContext),
            new RNAudioImporterModule(reactApplicationContext),
            new DropboxAuthorizerModule(reactApplicationContext),
            new ShareUtilModule(reactApplicationContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // The recording visualization view is the only native view the package adds.
        return Arrays.<ViewManager>asList(
            new RecordingVisualizationViewManager()
        );
    }
}
