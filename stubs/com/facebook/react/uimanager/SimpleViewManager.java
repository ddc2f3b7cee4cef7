package com.facebook.react.uimanager;

import android.view.View;

/** Stand-in for React Native: a view manager of a view without children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
