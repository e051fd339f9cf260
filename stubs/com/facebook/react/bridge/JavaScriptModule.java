// Stand-in for React Native's JavaScriptModule: React Native's bridge is native code that cannot load here.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
