package cn.reactnative.modules.qq;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** Stand-in for the QQ sharing and login module (a sign-in service): registered by name, with no
 * methods. */
public class QQModule extends ReactContextBaseJavaModule {
    public QQModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QQAPI";
    }
}
