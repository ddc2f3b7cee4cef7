/*
 * Turns JSON text into plain Java maps, and maps back into text, with org.json. fromString parses
 * one object and hands it to toMap. toMap sends each value through toJava, which recurses into
 * nested objects and arrays. toString wraps a Map in a JSONObject.
 */
package com.brimeto.shuidikt.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and Maps: nested objects become Maps and arrays Lists.
 */
public class JSONUtil {
    /**
     * Returns null for text that is no JSON object.
     */
    public static Map fromString(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            // Text that is no JSON object, such as "no json", gives null rather than an exception.
            return null;
        }
    }

    public static String toString(Map map) {
        return new JSONObject(map).toString();
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are read in the JSONObject's order but stored in a HashMap, which keeps no
            // order.
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so callers never see the JSONObject.NULL sentinel. Strings,
        // numbers and booleans pass through as parsed.
        return value == JSONObject.NULL ? null : value;
    }
}
