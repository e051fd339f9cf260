/*
 * Mutable holder that pairs an audio RMS level with a time in whole seconds.
 */
package com.renverex.temi.AudioRecorder;

public class RecordingUpdate {
    public double audioDataRMS;
    public long currentTimeSeconds;

    public RecordingUpdate(double audioDataRMS, long currentTimeSeconds) {
        this.audioDataRMS = audioDataRMS;
        this.currentTimeSeconds = currentTimeSeconds;
    }
}
