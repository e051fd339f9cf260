// Stand-in for React Native's Promise: React Native's bridge is native code that cannot load here.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
