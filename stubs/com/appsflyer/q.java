// Stand-in for the attribution SDK's lookup callback type: no served version has the internals
// AppsFlyerLib$3 calls.
package com.appsflyer;

import java.util.Map;

public class q {
    public interface e {
        void ॱ(Map<String, String> result);

        void ˋ(String error);
    }
}
