/*
 * Exercises the Dropbox authorizer and the share module of an App built under Robolectric. The
 * authorization test walks the launch chain by hand: it takes each Intent a step started from its
 * shadow, builds the next Activity from it, and finally feeds back a redirect Intent, expecting
 * the token to reach the JS side as an emitted event. The share test runs all its cases in one
 * method and in order, reusing the same App, activity and package manager, so each case sees the
 * apps registered by the cases before it.
 */
package com.renverex.temi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.dropbox.core.android.AuthActivity;
import com.renverex.temi.RNDropboxAuthorizer.DropboxAuthorizerModule;
import com.renverex.temi.RNSharingUtil.ShareUtilModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DropboxAndShareTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own App and
     * activity.
     */
    private final App app = new App();

    @Test
    public void authorizeSendsTheTokenThatDropboxRedirectsWith() throws Exception {
        DropboxAuthorizerModule dropbox = app.module("RNDropboxAuthorizer");
        App.JsPromise authorized = new App.JsPromise();
        dropbox.authorize(authorized);
        // The token is checked later as an emitted event; right after authorize the promise must
        // still have no value.
        assertNull(authorized.value());

        // The Intent that authorize started is read from the application's shadow and used to
        // build DropboxAuthorizationActivity, whose own started Intent then builds AuthActivity.
        Intent authorization = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        ActivityController<DropboxAuthorizationActivity> authorizationController =
            Robolectric.buildActivity(DropboxAuthorizationActivity.class, authorization).setup();
        Intent signIn = shadowOf(authorizationController.get()).getNextStartedActivity();
        ActivityController<AuthActivity> signInController = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        // Running the main looper's queued tasks lets AuthActivity start its next Activity; that
        // Intent's data URI carries the state parameter the redirect below has to echo.
        shadowOf(Looper.getMainLooper()).idle();
        Uri dropboxPage = shadowOf(signInController.get()).getNextStartedActivity().getData();

        // The redirect copies the state from the page URI and carries sl.token-42 as the token
        // secret, which is the value the final assertion looks for in the emitted event.
        signInController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect"
            + "?oauth_token=oauth2:&oauth_token_secret=sl.token-42&uid=7&state=" + Uri.encode(dropboxPage.getQueryParameter("state")))));
        // Pausing and resuming the authorization activity, then idling the looper, is the sequence
        // after which the test expects that activity to finish and the token event to appear.
        authorizationController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(authorizationController.get().isFinishing());
        assertTrue(App.jsCalls().contains("emit [AuthorizationCompleteEvent, sl.token-42]"));
    }

    private static ComponentName otherAppTakingAudio(ShadowPackageManager packageManager, String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }

    private File fileInTheAppsFiles(String name) throws Exception {
        // Files go under filesDir/Temi, which the expected content URI maps to the files/Temi
        // path; mkdirs creates Temi if it is absent.
        File file = new File(app.activity.getFilesDir(), "Temi/" + name);
        file.getParentFile().mkdirs();
        // Three fixed bytes, only so the file exists with content.
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xF9, 0x50});
        return file;
    }

    /**
     * One test for all cases: FileProvider keeps the files directory of the first share for the
     * process, and Robolectric gives each test its own.
     */
    @Test
    public void shareOffersEveryOtherAppThatTakesTheFileAndRejectsWhatItCannotShare() throws Exception {
        File recording = fileInTheAppsFiles("interview.aac");
        App.JsPromise onlyThisApp = new App.JsPromise();
        ((ShareUtilModule) app.module("RNShareUtil")).share(recording.getPath(), onlyThisApp);
        // Before any other app is registered, sharing must reject with the "No applications on
        // device" failure.
        assertTrue(onlyThisApp.rejection().startsWith("Failure: No applications on device"));

        ShadowPackageManager packageManager = shadowOf(app.activity.getPackageManager());
        // Two apps that accept audio; the chooser must offer exactly these two.
        otherAppTakingAudio(packageManager, "com.example.mail");
        otherAppTakingAudio(packageManager, "com.example.cloud");

        App.JsPromise shared = new App.JsPromise();
        ((ShareUtilModule) app.module("RNShareUtil")).share(recording.getPath(), shared);
        // The result is read but not checked; the chooser Intent the activity started is what is
        // asserted.
        shared.value();

        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Set<String> targets = new HashSet<>();
        // The chooser's main Intent is one target and EXTRA_INITIAL_INTENTS holds the others, so
        // together they must give exactly the two registered packages and no other.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        targets.add(first.getPackage());
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add(((Intent) other).getPackage());
        }
        assertEquals(Set.of("com.example.mail", "com.example.cloud"), targets);
        Uri stream = first.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.renverex.temi.fileprovider/files/Temi/interview.aac", stream.toString());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((first.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File notes = fileInTheAppsFiles("notes.txt");

        App.JsPromise rejected = new App.JsPromise();
        ((ShareUtilModule) app.module("RNShareUtil")).share(notes.getPath(), rejected);
        String message = rejected.rejection();
        assertTrue(message, message.startsWith("Failure: No applications on device"));

        // With the activity paused, sharing the same recording must still reject, with any message
        // starting "Failure: ".
        app.controller.pause();
        App.JsPromise noActivity = new App.JsPromise();
        ((ShareUtilModule) app.module("RNShareUtil")).share(recording.getPath(), noActivity);
        assertTrue(noActivity.rejection().startsWith("Failure: "));
    }
}
