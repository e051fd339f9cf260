/*
 * Recording lifecycle states, each paired with a fixed integer id returned by getValue.
 */
package com.renverex.temi.AudioRecorder;

public enum RecordingState {
    NoRecording(0),
    Paused(1),
    Recording(2),
    SetupRecording(3);

    private final int id;

    RecordingState(int id) { this.id = id; }

    public int getValue() { return this.id; }
}
