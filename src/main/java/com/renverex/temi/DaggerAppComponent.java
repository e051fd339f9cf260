/*
 * Implements AppComponent by hand in Dagger's generated form: the builder supplies an AppModule,
 * and each inject call asks that module for a dependency and hands it to the class's
 * MembersInjector. Nothing is cached here, so each injection calls the provider again: the
 * recorder is the process-wide AudioRecorder from getInstance, while each AudioImporter gets a new
 * AudioPlayer.
 */
package com.renverex.temi;

import com.renverex.mobileapps.audioplayer.AudioPlayer;
import com.renverex.temi.AudioRecorder.AudioRecorder;
import com.renverex.temi.RNAudioImporter.AudioImporter;
import com.renverex.temi.RNAudioImporter.AudioImporter_MembersInjector;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule;
import com.renverex.temi.RNAudioRecorder.AudioRecorderModule_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Written in the form Dagger 2 generates for AppComponent.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Created by Builder.build when none was supplied.
   */
  private final AppModule appModule;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private AudioRecorder getAudioRecorder() {
    // Fails fast with a NullPointerException if the provider returns null.
    return Preconditions.checkNotNull(appModule.provideAudioRecorder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * provideAudioPlayer builds a new player on each call, so injected importers never share one.
   */
  private AudioPlayer getAudioPlayer() {
    return Preconditions.checkNotNull(appModule.provideAudioPlayer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public void inject(AudioRecorderModule audioRecorderModule) {
    injectAudioRecorderModule(audioRecorderModule);
  }

  @Override
  public void inject(AudioImporter audioImporter) {
    injectAudioImporter(audioImporter);
  }

  private AudioRecorderModule injectAudioRecorderModule(AudioRecorderModule instance) {
    // Sets the module's recorder field to the shared AudioRecorder.
    AudioRecorderModule_MembersInjector.injectAudioRecorder(instance, getAudioRecorder());
    return instance;
  }

  private AudioImporter injectAudioImporter(AudioImporter instance) {
    AudioImporter_MembersInjector.injectAudioPlayer(instance, getAudioPlayer());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    /**
     * The builder has no setter, so every component uses a fresh default AppModule.
     */
    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      return new DaggerAppComponent(appModule);
    }
  }
}
