// Stand-in for Raygun's crash-reporting client, whose servers are not here: it logs what would be sent.
package main.java.com.mindscapehq.android.raygun4android;

import android.util.Log;

import java.util.List;
import java.util.Map;

public class RaygunClient {
    private static final String TAG = "RaygunClient";

    public static void send(Throwable throwable) {
        Log.e(TAG, "send", throwable);
    }

    public static void send(Throwable throwable, List tags, Map userCustomData) {
        Log.e(TAG, "send " + tags + " " + userCustomData, throwable);
    }
}
