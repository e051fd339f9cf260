/*
 * Forwards attribution as a JSON string tagged "deeplinkAttribution" to AppsFlyerLib once a
 * request resolves. On success the result is merged into the held map before sending. On failure
 * the map is sent unchanged, and only while AppsFlyerLib.ˏॱ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionMap;
    private WeakReference contextReference;

    AppsFlyerLib$3(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.appsFlyerLib = lib;
        this.attributionMap = map;
        this.contextReference = reference;
    }

    @Override
    public final void ॱ(Map<String, String> result) {
        // The caller's map is changed in place, and any key also present in the result takes the
        // result's value.
        this.attributionMap.putAll(result);

        this.sendDeeplinkAttribution(this.attributionMap);
        AppsFlyerLib.access$32800(this.attributionMap);
    }

    @Override
    public final void ˋ(String error) {
        if (AppsFlyerLib.ˏॱ != null) {
            this.sendDeeplinkAttribution(this.attributionMap);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }

    }

    private void sendDeeplinkAttribution(Map<String, String> attribution) {
        // The Context is held weakly, so once it has been collected nothing is sent.
        if (this.contextReference.get() != null) {
            AppsFlyerLib.access$32000((Context)this.contextReference.get(), "deeplinkAttribution", new JSONObject(attribution).toString());
        }

    }
}
