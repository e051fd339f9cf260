// Stand-in for React Native's ReactApplicationContext: React Native's bridge is native code that cannot
// load here.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
