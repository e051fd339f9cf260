// Stand-in for the attribution SDK's listener: no served version has the internals AppsFlyerLib$3 calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
