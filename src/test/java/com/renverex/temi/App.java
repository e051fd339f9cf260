package com.renverex.temi;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Starts the app as Android would and talks to its modules as JavaScript would.
 */
class App {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ReactInstanceManager instanceManager;
    final ReactApplicationContext reactContext;

    App() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** The app as started by the given intent. */
    App(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        instanceManager = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        reactContext = instanceManager.getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    <T extends NativeModule> T module(String name) {
        return (T) reactContext.getNativeModule(name);
    }

    ViewManager viewManager(String name) {
        for (ViewManager viewManager : instanceManager.getOrCreateViewManagers(reactContext)) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        throw new AssertionError("No view manager " + name);
    }

    /** A private field's value: how a test sees what a GL renderer would draw. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static volatile boolean soundPlaying;

    /**
     * A microphone that hears a steady tone of the given amplitude, a chunk each 20 ms, until
     * stopSound.
     */
    static void microphoneHears(final short amplitude) {
        soundPlaying = true;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int bytes = soundPlaying ? sizeInBytes : 0;
                for (int i = offsetInBytes; i + 1 < offsetInBytes + bytes; i += 2) {
                    short sample = (i / 2) % 2 == 0 ? amplitude : (short) -amplitude;
                    audioData[i] = (byte) sample;
                    audioData[i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return bytes;
            }
        });
    }

    /**
     * Silence, then time for the encoder to take what it was given. Under Robolectric a codec's
     * dequeueInputBuffer gives up when interrupted, so MediaEncoder.stop must not interrupt it while
     * it still feeds a chunk.
     */
    static void stopSound() throws InterruptedException {
        soundPlaying = false;
        Thread.sleep(500);
    }

    /** The calls into JavaScript so far, one line each: "emit [name, arguments]". */
    static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits up to five seconds for a call into JavaScript that matches. */
    static String awaitJsCall(Predicate<String> matches) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String call : jsCalls()) {
                if (matches.test(call)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No such call into JavaScript in " + jsCalls());
    }

    /** A promise as JavaScript holds it: resolved with a value, or rejected with "code: message". */
    static class JsPromise extends CompletableFuture<Object> implements Promise {
        @Override
        public void resolve(Object value) {
            complete(value);
        }

        @Override
        public void reject(String code, String message) {
            completeExceptionally(new Exception(code + ": " + message));
        }

        @Override
        public void reject(String code, Throwable throwable) {
            completeExceptionally(new Exception(code + ": " + throwable, throwable));
        }

        Object value() throws Exception {
            return get(5, TimeUnit.SECONDS);
        }

        /** The rejection's "code: message"; fails when the promise was resolved. */
        String rejection() throws Exception {
            try {
                value();
            } catch (ExecutionException e) {
                return e.getCause().getMessage();
            }
            throw new AssertionError("resolved, not rejected");
        }
    }
}
