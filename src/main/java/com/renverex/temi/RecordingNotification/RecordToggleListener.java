/*
 * Receives the broadcast sent when the recording notification's record/pause area is tapped, and
 * flips the shared AudioRecorder. A recording in progress is paused, and any other state starts or
 * resumes recording. Failures are reported to Raygun and Crashlytics and swallowed.
 */
package com.renverex.temi.RecordingNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.renverex.temi.AudioRecorder.AudioRecorder;
import com.renverex.temi.AudioRecorder.RecordingState;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class RecordToggleListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioRecorder recorder = AudioRecorder.getInstance();

        try {
            if (recorder.getRecordingState() == RecordingState.Recording) {
                recorder.pause();
            } else {
                recorder.record();
            }
        } catch (Exception e) {
            RaygunClient.send(e);
            Crashlytics.logException(e);
        }
    }
}
