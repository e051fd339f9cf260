// Stand-in for React Native's ReactApplication: React Native's bridge is native code that cannot load here.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
