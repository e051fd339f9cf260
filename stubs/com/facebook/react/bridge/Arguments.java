// Stand-in for React Native's Arguments: React Native's bridge is native code that cannot load here.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
