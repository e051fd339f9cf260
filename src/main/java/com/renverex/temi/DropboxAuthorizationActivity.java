package com.renverex.temi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.android.Auth;

/**
 * Starts Dropbox's sign-in and, once the user comes back from it, sends the token (null when the
 * user backed out) to RNDropboxAuthorizer as a local broadcast.
 */
public class DropboxAuthorizationActivity extends Activity {
    private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private boolean authorizationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorizationStarted = savedInstanceState != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!authorizationStarted) {
            authorizationStarted = true;
            Auth.startOAuth2Authentication(this, DROPBOX_APP_KEY);
            return;
        }

        Intent tokenIntent = new Intent("DropboxTokenReceived");
        tokenIntent.putExtra("token", Auth.getOAuth2Token());
        LocalBroadcastManager.getInstance(this).sendBroadcast(tokenIntent);
        finish();
    }
}
