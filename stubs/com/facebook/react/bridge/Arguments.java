/*
 * Builds native bridge maps and arrays from Java maps and lists, recursively, and a Bundle from a
 * bridge map.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Stand-in for React Native: converts between Java values and the maps and arrays that cross the bridge. */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** A null map gives an empty one. */
    public static WritableNativeMap makeNativeMap(@Nullable Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                map.putValue(entry.getKey(), makeNative(entry.getValue()));
            }
        }
        return map;
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : objects) {
            array.pushValue(makeNative(value));
        }
        return array;
    }

    /**
     * Unlike React Native, which throws on unsupported types, this passes any value besides a Map
     * or List through unchanged.
     */
    private static Object makeNative(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        return value instanceof List ? makeNativeArray((List) value) : value;
    }

    /** Numbers arrive as Double, nested maps as Bundles and arrays as lists; null gives null. */
    @Nullable
    public static Bundle toBundle(@Nullable ReadableMap readableMap) {
        return readableMap == null ? null : toBundle(readableMap.toHashMap());
    }

    private static Bundle toBundle(Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                bundle.putBundle(key, toBundle((Map<String, Object>) value));
            } else if (value instanceof ArrayList) {
                bundle.putSerializable(key, (ArrayList) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }
}
