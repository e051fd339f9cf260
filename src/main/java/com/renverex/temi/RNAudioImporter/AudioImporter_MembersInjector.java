/*
 * Supplies an AudioImporter with its AudioPlayer. A Provider is held from construction, and each
 * injection asks it for one player and stores that player in the importer's field.
 */
package com.renverex.temi.RNAudioImporter;

import com.renverex.mobileapps.audioplayer.AudioPlayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioImporter_MembersInjector implements MembersInjector<AudioImporter> {
  private final Provider<AudioPlayer> audioPlayerProvider;

  public AudioImporter_MembersInjector(Provider<AudioPlayer> audioPlayerProvider) {
    this.audioPlayerProvider = audioPlayerProvider;
  }

  public static MembersInjector<AudioImporter> create(Provider<AudioPlayer> audioPlayerProvider) {
    return new AudioImporter_MembersInjector(audioPlayerProvider);
  }

  @Override
  public void injectMembers(AudioImporter instance) {
    injectAudioPlayer(instance, audioPlayerProvider.get());
  }

  /**
   * Writes the package-visible field directly, so a player can be set on an importer without going
   * through a Provider.
   */
  public static void injectAudioPlayer(AudioImporter instance, AudioPlayer audioPlayer) {
    instance.audioPlayer = audioPlayer;
  }
}
