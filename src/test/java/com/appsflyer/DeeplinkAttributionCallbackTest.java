/*
 * Robolectric tests of AppsFlyerLib$3 built with a map of collected values: a successful result
 * should be merged with them, stored in AppsFlyer's SharedPreferences under "deeplinkAttribution"
 * and passed to the listener on AppsFlyerLib.ˏॱ. A failure should be stored and reported only when
 * a listener is set. Each listener call is recorded in heard as "open <json>" or "failure
 * <error>".
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkAttributionCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @After
    public void removeListener() {
        // Clears the listener so the next test starts without one.
        AppsFlyerLib.ˏॱ = null;
    }

    private void listen() {
        AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attribution) {
                heard.add("open " + new JSONObject(attribution));
            }

            @Override
            public void onAttributionFailure(String error) {
                heard.add("failure " + error);
            }
        };
    }

    private q.e lookup(Map<String, String> collected) {
        // The weak reference gives the lookup the Robolectric application's context, whose
        // preferences stored reads.
        return new AppsFlyerLib$3(new AppsFlyerLib(), collected, new WeakReference<>(context));
    }

    private String stored() {
        SharedPreferences preferences = context.getSharedPreferences(AppsFlyerLib.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString("deeplinkAttribution", null);
    }

    @Test
    public void successMergesStoresAndNotifies() throws Exception {
        listen();
        // collected and result both hold "campaign", so the test expects the result's "winter" to
        // replace "old" while "link" survives.
        Map<String, String> collected = new HashMap<>();
        collected.put("link", "temi://open");
        collected.put("campaign", "old");
        Map<String, String> result = new HashMap<>();
        result.put("campaign", "winter");
        result.put("media_source", "email");

        lookup(collected).ॱ(result);

        JSONObject json = new JSONObject(stored());
        assertEquals("temi://open", json.getString("link"));
        assertEquals("winter", json.getString("campaign"));
        assertEquals("email", json.getString("media_source"));
        // Exactly one open event, carrying the same JSON that was stored.
        assertEquals(List.of("open " + json), heard);
    }

    @Test
    public void failureIsStoredAndReportedOnlyWithAListener() throws Exception {
        Map<String, String> collected = new HashMap<>();
        collected.put("link", "temi://open");

        // With no listener set, the test expects nothing to be stored.
        lookup(collected).ˋ("timeout");
        assertNull(stored());

        listen();
        // With a listener set, the same failure stores the collected link and is reported once.
        lookup(collected).ˋ("timeout");
        assertEquals("temi://open", new JSONObject(stored()).getString("link"));
        assertEquals(List.of("failure timeout"), heard);
    }
}
