// Stand-in for React Native's SimpleViewManager: React Native's bridge is native code that cannot load here.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
