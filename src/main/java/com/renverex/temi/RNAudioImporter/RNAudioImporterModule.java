/*
 * Reports import progress to JavaScript. notifyImportStarted emits a start event and sets a busy
 * flag. Success and failure both go through one completion path that emits the result map and
 * clears the flag. JavaScript can poll the flag through importInProgress.
 */
package com.renverex.temi.RNAudioImporter;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = RNAudioImporterModule.MODULE_NAME)
public class RNAudioImporterModule extends ReactContextBaseJavaModule {
  private final String ImportCompletedNotification = "ImportCompletedNotification";
  private final String ImportStartedNotification = "ImportStartedNotification";
  /**
   * True from the start event until a completion event has been emitted; only importInProgress
   * reads it.
   */
  private boolean isImporting = false;

  public RNAudioImporterModule(ReactApplicationContext reactContext) {
     super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void importInProgress(Promise promise) {
    promise.resolve(isImporting);
  }

  public void notifyImportStarted() {
    isImporting = true;
    this.sendEvent(ImportStartedNotification, null);
  }

  public void notifyImportSuccess(String filePath, double length, String sourceApp) {
    notifyImportCompleted(filePath, length, sourceApp);
  }

  public void notifyImportFailure(String sourceApp) {
    // A failed import is reported with a null path and a length of 0.0, so listeners tell failures
    // apart from successes by those values.
    notifyImportCompleted(null, 0.0, sourceApp);
  }

  private void notifyImportCompleted(String filePath, double length, String sourceApp) {
    WritableMap eventArguments = Arguments.createMap();
    eventArguments.putString("temporaryFilePath", filePath);
    eventArguments.putDouble("lengthInSeconds", length);
    eventArguments.putString("sourceApplication", sourceApp);
    this.sendEvent(ImportCompletedNotification, eventArguments);

    isImporting = false;
  }

  /**
   * Events go through the application context's device event emitter, so any JavaScript listener
   * registered for the event name receives them; the start event carries no payload.
   */
  private void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  public static final String MODULE_NAME = "RNAudioImporter";
}
