package com.renverex.temi.RNSharingUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * React Native module "RNShareUtil". It shares a local file through a chooser that leaves out this
 * app.
 */
public class ShareUtilModule extends ReactContextBaseJavaModule {

    public ShareUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void share(String url, Promise promise) {
        try {
            // Null when no activity is in the foreground; the later calls on it then throw, and the
            // handler below rejects the promise.
            Activity context = getCurrentActivity();
            File file = new File(url);
            Context applicationContext = getReactApplicationContext().getApplicationContext();
            String filePackage = applicationContext.getPackageName();
            // The authority must match the FileProvider declared as "<package>.fileprovider". A
            // path outside its configured roots throws IllegalArgumentException, which the
            // handler below turns into a rejection.
            Uri shareUri = FileProvider.getUriForFile(applicationContext, filePackage + ".fileprovider", file);

            ContentResolver cR = context.getContentResolver();
            String mimeType = cR.getType(shareUri);

            Intent mainIntent = ShareCompat.IntentBuilder.from(context)
                    .setStream(shareUri)
                    .setType(mimeType)
                    .getIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<Intent> targetedShareIntents = new ArrayList<>();

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(mainIntent, 0);

            //Ignore our own app
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // A fresh intent for each target, because setPackage changes the intent it is
                    // called on.
                    Intent intent = ShareCompat.IntentBuilder.from(context)
                            .setStream(shareUri)
                            .setType(mimeType)
                            .getIntent()
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Matches by package name, ignoring case, so this app is left out of the
                    // targets.
                    if (!packageName.equalsIgnoreCase(filePackage)) {
                        intent.setPackage(packageName);
                        targetedShareIntents.add(intent);
                    }
                }

                // If this app was the only match, no other app takes the file. Otherwise the
                // first target becomes the chooser's main intent, and the rest are passed as
                // initial intents.
                if (targetedShareIntents.isEmpty()) {
                    promise.reject("Failure", "No applications on device support importing this file type: " + mimeType);
                    return;
                }
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share with");

                // Put the remaining intents as "extra" data so the chooser handles them properly
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                context.startActivity(chooserIntent);
                promise.resolve(null);
            } else {
                promise.reject("Failure", "No applications on device support importing this file type: " + mimeType);
            }
        } catch (Throwable e) {
            RaygunClient.send(e);
            Crashlytics.logException(e);
            promise.reject("Failure", e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "RNShareUtil";
    }
}
