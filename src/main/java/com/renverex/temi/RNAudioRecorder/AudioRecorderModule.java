/*
 * Exposes an audio recorder to JavaScript. The constructor injects the recorder and subscribes to
 * its state, progress and error streams, forwarding each emission as a device event. The record,
 * pause, complete and cancel methods drive the recorder and start or stop a background recording
 * service around it. They always resolve their promise with null, so failures show up only as
 * error events carrying a code. Every failure event also stops the service.
 */
package com.renverex.temi.RNAudioRecorder;

import android.content.ComponentName;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renverex.temi.AudioRecorder.AudioRecorder;
import com.renverex.temi.AudioRecorder.AudioRecorderError;
import com.renverex.temi.AudioRecorder.AudioRecordingService;
import com.renverex.temi.AudioRecorder.MediaEncoder;
import com.renverex.temi.AudioRecorder.RecordingState;
import com.renverex.temi.AudioRecorder.RecordingUpdate;
import com.renverex.temi.DaggerAppComponent;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;
import javax.inject.Inject;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class AudioRecorderModule extends ReactContextBaseJavaModule {

  /**
   * One intent is reused for both starting and stopping the recording service, so stopService
   * targets the same component that startService launched.
   */
  private Intent recordAudioIntent = new Intent(getReactApplicationContext(), AudioRecordingService.class);
  /**
   * Non-null while the service is taken to be running. record starts the service only when this is
   * null, and stopRecordingService clears it so the next record starts the service again.
   */
  private ComponentName audioRecordingServiceName;
  @Inject public AudioRecorder audioRecorder;
  private final String RevVoiceRecorderStateChangedNotification = "RevVoiceRecorderStateChangedNotification";
  private final String RecordCallbackSuccessNotification = "RecordCallbackSuccessNotification";
  private final String RecordCallbackFailureNotification = "RecordCallbackFailureNotification";

  /**
   * Holds one permit, so record and pause never drive the recorder at the same time;
   * completeRecording and cancel do not take it.
   */
  private Semaphore audioRecorderSemaphore = new Semaphore(1);

  public AudioRecorderModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Injection has to run before the subscriptions below, because audioRecorder stays null until
    // it does.
    DaggerAppComponent.builder().build().inject(this);
    audioRecorder.stateObservable.subscribe(new Consumer<RecordingState>() {
      @Override
      public void accept(RecordingState recordingState) throws Exception {
        notifyStateChanged(recordingState);
      }
    });
    audioRecorder.recordingUpdateObservable.subscribe(new Consumer<RecordingUpdate>() {
      @Override
      public void accept(RecordingUpdate recordingUpdate) throws Exception {
        notifyCallbackSuccess(recordingUpdate.currentTimeSeconds, recordingUpdate.audioDataRMS);
      }
    });
    audioRecorder.recordingErrorSubject.subscribe(new Consumer<AudioRecorderError>() {
      @Override
      public void accept(AudioRecorderError audioRecorderError) throws Exception {
        notifyCallbackFailure(audioRecorderError);
      }
    });
  }

  @Override
  public String getName() {
    return "RNAudioRecorder";
  }

  @Override
  public Map<String, Object> getConstants() {
    String tempFileName = MediaEncoder.getTempFilename();

    final Map<String, Object> constants = new HashMap<>();
    constants.put("tempRecordingFilePath", tempFileName);
    constants.put("tempAppendRecordingFilePath", "tempAppendRecordingFilePath");
    constants.put("tempRecoveryFilePath", tempFileName);

    return constants;
  }

  @ReactMethod
  public void record(Promise promise) {
    try {
      if (audioRecordingServiceName == null) {
        audioRecordingServiceName = getReactApplicationContext().startService(recordAudioIntent);
      }
      // acquire can throw InterruptedException; like any other exception in this block, it is
      // reported as PREPARE_FAILED.
      audioRecorderSemaphore.acquire();
      try {
        audioRecorder.record();
      } finally {
        audioRecorderSemaphore.release();
      }
    } catch (Exception e) {
      notifyCallbackFailure(AudioRecorderError.PREPARE_FAILED);
      RaygunClient.send(e);
      Crashlytics.logException(e);
    } finally {
      // The promise resolves with null in every case, so JavaScript learns of a failure only from
      // the failure event.
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void setAppendRecordingPath(String filePath) {
  }

  @ReactMethod
  public void pause(Promise promise) {
    try {
      audioRecorderSemaphore.acquire();
      try {
        audioRecorder.pause();
      } finally {
        audioRecorderSemaphore.release();
      }
    } catch (Exception e) {
      notifyCallbackFailure(AudioRecorderError.PAUSE_FAILURE);
      RaygunClient.send(e);
      Crashlytics.logException(e);
      e.printStackTrace();
    } finally {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void completeRecording(boolean playAudioFeedbackSound, Promise promise) {
    try {
      // The service is stopped here only if completeRecording returns normally; if it throws,
      // notifyCallbackFailure stops the service instead.
      audioRecorder.completeRecording();
      stopRecordingService();
    } catch (Exception e) {
      notifyCallbackFailure(AudioRecorderError.COMPLETE_RECORDING_FAILURE);
      RaygunClient.send(e);
      Crashlytics.logException(e);
    } finally {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void cancel(Promise promise) {
    try {
      audioRecorder.cancel();
      stopRecordingService();
    } catch (Exception e) {
      notifyCallbackFailure(AudioRecorderError.CANCEL_FAILURE);
      RaygunClient.send(e);
    } finally {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void currentLengthSeconds(Promise promise) {
    // The cast comes before the division, so 2500 ms becomes 2.5 rather than 2.
    promise.resolve((double)audioRecorder.getCurrentLengthInMilliseconds()/1000);
  }

  @ReactMethod
  public void isRecording(Promise promise) {
    // Only the Recording state counts, so a paused recorder reports false.
    promise.resolve(audioRecorder.getRecordingState() == RecordingState.Recording);
  }

  public void notifyStateChanged(RecordingState newState) {
    WritableMap eventArguments = Arguments.createMap();
    // The state is sent as the integer from getValue, not as its name.
    eventArguments.putInt("recordingState", newState.getValue());
    this.sendEvent(RevVoiceRecorderStateChangedNotification, eventArguments);
  }

  /**
   * The seconds arrive as a long and are widened to a double for the event map; recordingData
   * carries the update's RMS value.
   */
  public void notifyCallbackSuccess(long currentTimeSeconds, double recordingData) {
    WritableMap eventArguments = Arguments.createMap();
    eventArguments.putDouble("currentTimeSeconds", currentTimeSeconds);
    eventArguments.putDouble("recordingData", recordingData);
    this.sendEvent(RecordCallbackSuccessNotification, eventArguments);
  }

  public void notifyCallbackFailure(AudioRecorderError e) {
    // Because the service is stopped here, every reported failure ends the background service,
    // whether it comes from the recorder's error stream or from a caught exception.
    stopRecordingService();
    WritableMap eventArguments = Arguments.createMap();
    eventArguments.putInt("errorCode", e.getCode());
    this.sendEvent(RecordCallbackFailureNotification, eventArguments);
  }

  private void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  private void stopRecordingService() {
    getReactApplicationContext().stopService(recordAudioIntent);
    audioRecordingServiceName = null;
  }

}
