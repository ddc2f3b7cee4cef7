package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native: the array that crosses the bridge. */
public class WritableNativeArray implements ReadableArray {
    private final List<Object> mValues = new ArrayList<>();

    void pushValue(Object value) {
        // Unlike React Native's typed push methods, this takes any value; numbers become Double.
        mValues.add(value instanceof Number ? ((Number) value).doubleValue() : value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(WritableNativeMap.toJava(value));
        }
        return list;
    }
}
