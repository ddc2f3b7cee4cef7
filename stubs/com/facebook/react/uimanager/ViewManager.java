package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

/** Stand-in for React Native: makes the native view of a component that JavaScript places. Only map props are
 * handed on here, the kind that the app's views take. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Makes the view and hands each prop to the setter that its @ReactProp names. */
    public T createView(ThemedReactContext reactContext, ReadableMap props) {
        T view = createViewInstance(reactContext);
        try {
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && props.toHashMap().containsKey(prop.name())) {
                    method.invoke(this, view, props.getMap(prop.name()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return view;
    }
}
