package com.renverex.mobileapps.audioplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one track on android.media.MediaPlayer; times are in seconds.
 */
public class AudioPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * True when Android's media framework reads audio from the uri.
     */
    public boolean isValidAudioFile(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to release
            }
        }
    }

    /**
     * Prepares the file as the player's track; false when it cannot be played.
     */
    public boolean setTrack(String path, MediaPlayer.OnCompletionListener onCompletion) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(onCompletion);
            mediaPlayer.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public double getDuration() {
        return mediaPlayer.getDuration() / 1000.0;
    }

    public double currentPositionInSeconds() {
        return mediaPlayer.getCurrentPosition() / 1000.0;
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seek(double seconds) {
        mediaPlayer.seekTo((int) (seconds * 1000));
    }
}
