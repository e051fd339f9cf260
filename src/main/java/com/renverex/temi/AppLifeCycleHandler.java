/*
 * Turns activity lifecycle callbacks into AppState values on one static subject that any code can
 * subscribe to. Only resume, pause and destroy publish anything, so moving between two activities
 * publishes Background then Foreground.
 */
package com.renverex.temi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Publishes the app's state from its activities' lifecycle; a new subscriber gets the latest state.
 */
public class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every registered handler feeds the same subject; until the first resume it holds
     * no value and a subscriber gets nothing.
     */
    public static final BehaviorSubject<AppState> appStateSubject = BehaviorSubject.create();

    @Override
    public void onActivityResumed(Activity activity) {
        appStateSubject.onNext(AppState.Foreground);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Published on every pause, so a brief pause is also reported as Background.
        appStateSubject.onNext(AppState.Background);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        appStateSubject.onNext(AppState.Destroyed);
    }

    /**
     * Create, start, stop and save publish nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
