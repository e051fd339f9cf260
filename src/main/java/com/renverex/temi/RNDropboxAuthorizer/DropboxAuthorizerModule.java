/*
 * Bridges Dropbox sign-in and token revocation to React Native JavaScript. authorize only launches
 * DropboxAuthorizationActivity. The token comes back later as a local broadcast with action
 * DropboxTokenReceived, and the registered receiver forwards it to JavaScript as an
 * AuthorizationCompleteEvent. revokeToken revokes a token through the Dropbox API and clears the
 * SDK's stored sign-in result.
 */
package com.renverex.temi.RNDropboxAuthorizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renverex.temi.DropboxAuthorizationActivity;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class DropboxAuthorizerModule extends ReactContextBaseJavaModule {

    /**
     * Event name JavaScript listens on; the payload is the broadcast's "token" extra, or null when
     * the broadcast had none.
     */
    public static final String AuthorizationCompleteEvent = "AuthorizationCompleteEvent";

    /**
     * Static, so each new module instance replaces the reference after unregistering the receiver
     * registered before it.
     */
    private static DropboxAuthorizerBroadcastReceiver localBroadcastReceiver;

    public DropboxAuthorizerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(localBroadcastReceiver);
        }
        localBroadcastReceiver = new DropboxAuthorizerBroadcastReceiver();
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(localBroadcastReceiver, new IntentFilter("DropboxTokenReceived"));
    }

    @ReactMethod
    public void authorize(Promise promise){
        ReactApplicationContext context = getReactApplicationContext();
        Intent launchDropboxAuthorizationActivityIntent = new Intent(context, DropboxAuthorizationActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        launchDropboxAuthorizationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchDropboxAuthorizationActivityIntent);

        // Resolves as soon as the activity is started, not when sign-in ends; callers wait for
        // AuthorizationCompleteEvent for the outcome.
        promise.resolve(null);
    }

    @ReactMethod
    public void revokeToken(String token, Promise promise){
        revokeDropboxToken(token);
        // Clears the static result AuthActivity keeps from the last sign-in, so it is not read
        // again after the token is revoked.
        AuthActivity.result = null;

        promise.resolve(null);
    }

    private void revokeDropboxToken(String token) {
        DbxRequestConfig requestConfig = new DbxRequestConfig("YOUR_DROPBOX_APP_KEY");
        DbxClientV2 dbxClientV2 = new DbxClientV2(requestConfig, token);
        try {
            // Network call made on the calling thread; a DbxException is only reported, so
            // revokeToken resolves even when revocation fails.
            dbxClientV2.auth().tokenRevoke();
        } catch (DbxException e) {
            RaygunClient.send(e);
        }
    }

    @Override
    public String getName() {
        return "RNDropboxAuthorizer";
    }

    protected class DropboxAuthorizerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("token");
            getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(AuthorizationCompleteEvent, data);
        }
    }
}
