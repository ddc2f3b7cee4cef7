/*
 * Application subclass whose onCreate hands the application object to the FactoryManager
 * singleton, before any activity starts.
 */
package com.brimeto.shuidikt;

import android.app.Application;

import com.brimeto.shuidikt.provider.FactoryManager;

public class KtApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FactoryManager.getInstance().initContext(this);
    }
}
