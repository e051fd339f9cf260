// Stand-in for React Native's ReactInstanceManager: React Native's bridge is native code that cannot
// load here. It creates every package's modules and view managers in one ReactApplicationContext.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the context once, then sets or clears its Activity on resume and pause.
 */
public class ReactInstanceManager {
    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    /**
     * Synchronous here, unlike React Native, which builds the context on a background thread.
     */
    public void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
        for (ReactPackage reactPackage : packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        currentReactContext = reactContext;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        return viewManagers;
    }

    public void onHostResume(Activity activity) {
        currentReactContext.setCurrentActivity(activity);
    }

    public void onHostPause() {
        currentReactContext.setCurrentActivity(null);
    }
}
