/*
 * Supplies an AudioRecorderModule with its AudioRecorder. Each injection asks the Provider given
 * at construction for one recorder and stores it in the module's public field.
 */
package com.renverex.temi.RNAudioRecorder;

import com.renverex.temi.AudioRecorder.AudioRecorder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioRecorderModule_MembersInjector implements MembersInjector<AudioRecorderModule> {
  private final Provider<AudioRecorder> audioRecorderProvider;

  public AudioRecorderModule_MembersInjector(Provider<AudioRecorder> audioRecorderProvider) {
    this.audioRecorderProvider = audioRecorderProvider;
  }

  public static MembersInjector<AudioRecorderModule> create(
      Provider<AudioRecorder> audioRecorderProvider) {
    return new AudioRecorderModule_MembersInjector(audioRecorderProvider);
  }

  @Override
  public void injectMembers(AudioRecorderModule instance) {
    injectAudioRecorder(instance, audioRecorderProvider.get());
  }

  /**
   * Assigns the field directly, so a recorder can be set on a module without a Provider.
   */
  public static void injectAudioRecorder(AudioRecorderModule instance, AudioRecorder audioRecorder) {
    instance.audioRecorder = audioRecorder;
  }
}
