/*
 * Registers the native view that JavaScript names "ThReactWebView". React makes a plain WebView
 * for each instance through createViewInstance, and setSource loads the "uri" string of the source
 * map into it.
 */
package com.brimeto.shuidikt.react.component;

import android.webkit.WebView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Native view component "ThReactWebView": a web view that loads the uri of its source prop.
 */
public class ThReactWebViewManager extends SimpleViewManager<WebView> {
    @Override
    public String getName() {
        return "ThReactWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        return new WebView(reactContext);
    }

    /**
     * Runs each time JavaScript sets the source prop, so every new map reloads the view.
     */
    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        view.loadUrl(source.getString("uri"));
    }
}
