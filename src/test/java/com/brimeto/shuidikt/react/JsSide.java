/*
 * Plays the JavaScript end of the React bridge in tests. An instance is passed where a module
 * expects a Promise or Callback. resolve, reject or invoke records the answer and releases a
 * one-count latch, which await then waits on. The static helpers reach the shared React context
 * and its modules, build ReadableMaps, open pages through Robolectric and run the main looper.
 */
package com.brimeto.shuidikt.react;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays JavaScript's part: reaches the modules of the running React context and takes their answers. */
public class JsSide implements Promise, Callback {
    /**
     * One count, so the first answer releases await; later answers only overwrite value or code.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    public volatile Object value;
    public volatile String code;

    @Override
    public void resolve(Object value) {
        this.value = value;
        mDone.countDown();
    }

    @Override
    public void reject(String code, String message) {
        this.code = code;
        mDone.countDown();
    }

    @Override
    public void invoke(Object... args) {
        // A callback's first argument is taken as the answer.
        value = args[0];
        mDone.countDown();
    }

    public JsSide await() throws InterruptedException {
        // Fails the test if no answer arrives within ten seconds, instead of hanging.
        assertTrue(mDone.await(10, TimeUnit.SECONDS));
        return this;
    }

    public Map<String, Object> map() {
        // Meant for a value that was answered as a ReadableMap; any other value makes the cast
        // throw.
        return ((ReadableMap) value).toHashMap();
    }

    public static ReactApplicationContext context() {
        // Every module the tests reach hangs off this one instance manager's current context,
        // which is why each test opens a page before it calls module().
        return ReactInstanceManagerCreater.getInstance().getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        return (T) context().getNativeModule(name);
    }

    public static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // makes the last key read past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    /** Opens a React page as NavigationModule does, with the component and params given. */
    public static <T extends CommonReactPageActivity> T page(Class<T> cls, String component, Bundle params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(BaseReactNativeFragment.BUNDLE_ASSET_NAME, "index.android.bundle")
                .putExtra(BaseReactNativeFragment.JS_MAIN_MODULE_PATH, "index")
                .putExtra(BaseReactNativeFragment.COMPONENT, component)
                .putExtra(BaseReactNativeFragment.PARAMS, params)
                .putExtra("fragment_name", "ModalReactNativeFragment");
        // setup() takes the activity through creation to a resumed, visible state before it is
        // returned, so its fragment can be looked up right away.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The React view of the page's top fragment. */
    public static ReactRootView rootView(FragmentActivity page) {
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the top one, which is how the
        // stacked fragments of a ModalReactPageActivity are reached.
        return (ReactRootView) fragments.get(fragments.size() - 1).getView();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, such as committed fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten-second limit. The looper is idled after each sleep so
        // that delayed work, such as a timed dismiss, gets to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more so that a timeout fails the test instead of passing unnoticed.
        assertTrue(condition.getAsBoolean());
    }
}
