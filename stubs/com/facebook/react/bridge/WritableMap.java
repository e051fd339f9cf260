// Stand-in for React Native's WritableMap: React Native's bridge is native code that cannot load here.
// The values sit in a plain map, which is what an event's log line shows.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableMap extends LinkedHashMap<String, Object> {
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
