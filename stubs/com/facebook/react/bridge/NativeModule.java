// Stand-in for React Native's NativeModule: React Native's bridge is native code that cannot load here.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
