/*
 * Typed lookups on loosely typed maps such as those GsonUtils produces. Each value is fetched as a
 * String and replaced by the default when the map is null, the key is missing or the value is
 * empty, and only then converted by StringUtils. getIntStringFromNumber instead accepts numeric
 * values and renders them as integer strings.
 */
package com.android.utils;

import java.util.Map;

public class MapUtils {

    public static String getString(Map<?, ?> map, String key, String def) {
        String val = null;
        if (map != null && map.get(key) != null) {
            // The cast expects a String, so a value of any other non-null type throws
            // ClassCastException.
            val = (String) map.get(key);
            // An empty value, as StringUtils.isEmpty decides, falls back to def, just like a
            // missing key or a null map.
            if (!StringUtils.isEmpty(val)) {
                def = val;
            }
        }
        return def;
    }

    public static String getString(Object map, String key, String def) {
        // Casts first, so a non-Map argument throws ClassCastException, while null passes through
        // and yields def.
        return getString((Map<?, ?>) map, key, def);
    }

    public static String getString(Object map, String key) {
        return getString(map, key, "");
    }

    public static boolean toBoolean(Map<?, ?> map, String key) {
        String val = getString(map, key, "");
        return StringUtils.toBoolean(val);
    }

    public static int toInt(Map<?, ?> map, String key) {
        // A missing or empty key becomes "0" before conversion.
        String val = getString(map, key, "0");
        return StringUtils.toInt(val);
    }

    public static int toInt(Map<?, ?> map, String key, String def) {
        String val = getString(map, key, def);
        return StringUtils.toInt(val);
    }

    public static double toDouble(Map<?, ?> map, String key) {
        String val = getString(map, key, "0");
        return StringUtils.toDouble(val);
    }

    public static double toDouble(Map<?, ?> map, String key, String def) {
        String val = getString(map, key, def);
        return StringUtils.toDouble(val);
    }

    public static long toLong(Map<?, ?> map, String key) {
        String val = getString(map, key, "0");
        return StringUtils.toLong(val);
    }

    public static long toLong(Map<?, ?> map, String key, String def) {
        String val = getString(map, key, def);
        return StringUtils.toLong(val);
    }

    /**
     * 获取Map中指定key中的数值字符串。可以兼容Integer,Double,Long等类型在json打包及解包过程中出现的类型差异
     */
    public static String getIntStringFromNumber(Map<?, ?> map, String key, String def){
        String ret = def;
        if(map!=null){
            Object v = map.get(key);
            if(v!=null){
                if(v instanceof String){
                    ret = (String) v;
                } else if(v instanceof Double){
                    // Gson parses JSON numbers into Double for Object targets; intValue truncates
                    // toward zero, so 3.0 and 3.9 both give "3".
                    ret = ""+ ((Double)v).intValue();
                } else if(v instanceof Integer){
                    ret = ((Integer)v).toString();
                } else if(v instanceof Long){
                    ret = ((Long)v).toString();
                }
            }
        }
        // A value of any other type, such as Boolean or Float, leaves ret at def.
        return ret;
    }
}
