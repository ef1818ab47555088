/*
 * Static wrappers around one shared Gson instance for turning objects into JSON and back,
 * including into a generic string-keyed map.
 */
package com.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtils {

    private static Gson gson = new Gson();

    private GsonUtils() {}

    public static String toJson(Object srcObj) {
        String jstr = null;
        if (srcObj == null) {
            // A null source is written as the JSON literal null.
            jstr = gson.toJson(JsonNull.INSTANCE);
        } else {
            jstr = gson.toJson(srcObj);
        }
        return jstr;
    }

    public static <T> T fromJson(String jsonObj, Class<T> destObj) {
        return gson.fromJson(jsonObj, destObj);
    }

    public static Map<String, Object> fromJsonMap(String jsonMap) {
        // TypeToken keeps the Map<String, Object> generic type; Gson then builds nested objects as
        // maps and numbers as Double.
        return gson.fromJson(jsonMap, new TypeToken<Map<String, Object>>() {}.getType());
    }

    public static Gson getGson() {
        return gson;
    }
}
