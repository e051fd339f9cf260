/*
 * Lists the two classes that get fields filled in from AppModule; DaggerAppComponent implements
 * it.
 */
package com.renverex.temi;

import com.renverex.temi.RNAudioImporter.AudioImporter;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(AudioRecorderModule audioRecorderModule);

    void inject(AudioImporter audioImporter);
}
