// Stand-in for the attribution SDK's AppsFlyerLib: no served version has the internals AppsFlyerLib$3
// calls. It keeps values in the SDK's SharedPreferences and hands attribution to the global listener.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    static final String PREFERENCES_NAME = "appsflyer";

    static AppsFlyerConversionListener ˏॱ;

    static void access$32000(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static void access$32800(Map<String, String> attribution) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attribution);
        }
    }
}
