/*
 * The states AppLifeCycleHandler publishes, one per handled lifecycle callback.
 */
package com.renverex.temi;

public enum AppState {
    Foreground,
    Background,
    Destroyed
}
