package com.renverex.temi.AudioRecorder;

/**
 * The codes are the errorCode values JavaScript receives with a failure event.
 */
public enum AudioRecorderError {
    PREPARE_FAILED(0),
    PAUSE_FAILURE(1),
    COMPLETE_RECORDING_FAILURE(2),
    CANCEL_FAILURE(3),
    RECORDING_FAILURE(4);

    private final int code;

    AudioRecorderError(int code) { this.code = code; }

    public int getCode() { return this.code; }
}
