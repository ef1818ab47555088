/*
 * Copies values between plain beans and String-keyed maps by reflection over the class's own
 * declared fields. convert and convertList create each bean with the no-argument constructor and
 * write each map entry into the field of the same name, skipping static and final fields.
 * transBean2Map goes the other way, calling the public get-prefixed getter for each such field.
 * Reflection failures are caught and passed to LogUtils.w instead of being thrown, so callers get
 * partly filled results. Inherited fields are never read or written, because only
 * getDeclaredFields is used.
 */
package com.renvanix.utils;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanMapConverts {

    /**
     * 将list中的Map转换为bean
     */
    public static <T> List<T> convertList(List<Map<String, Object>> mapList, Class<T> cls) {

        // One bean per map, in input order; a null mapList gives an empty list, and a map whose
        // bean cannot be constructed is dropped, so the result can be shorter than the input.
        List<T> list = new ArrayList<T>();
        if (mapList != null) {
            for (Map<String, Object> map : mapList) {
                String key = "";
                String value = "";
                Object bean = null;
                try {
                    bean = cls.newInstance();
                } catch (IllegalAccessException e) {
                    LogUtils.w(key + "," + value + "," + e);
                } catch (InstantiationException e) {
                    LogUtils.w(key + "," + value + "," + e);
                }
                if (bean != null) {
                    try {
                        Field[] fields = bean.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            int modifiers = field.getModifiers();
                            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                                continue;
                            }
                            field.setAccessible(true);
                            // A key missing from the map sets the field to null; for a primitive
                            // field that throws IllegalArgumentException, which ends the loop, so
                            // later fields keep their defaults while the bean is still added.
                            field.set(bean, map.get(field.getName()));
                        }
                    } catch (IllegalAccessException e) {
                        LogUtils.w(key + "," + value + "," + e);
                    } catch (IllegalArgumentException e) {
                        LogUtils.w(key + "," + value + "," + e);
                    }
                    list.add((T) bean);
                }
            }
        }
        return list;
    }

    /**
     * 将Map转换为bean
     */
    public static <T> T convert(Map<String, Object> map, Class<T> cls) {

        String key = "";
        Object value = "";
        Object bean = null;
        try {
            bean = cls.newInstance();
        } catch (InstantiationException e) {
            LogUtils.w(key + "," + value + "," + e);
        } catch (IllegalAccessException e) {
            LogUtils.w(key + "," + value + "," + e);
        }
        // A null map still returns a fresh bean with default field values, or null when
        // construction failed.
        if (map == null) {
            return (T) bean;
        }
        if (bean != null) {
            try {
                Field[] fields = bean.getClass().getDeclaredFields();
                for (Field field : fields) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    // key and value live outside the loop so the catch can log which field's
                    // assignment failed.
                    key = field.getName();
                    value = map.get(key);
                    field.set(bean, value);
                }
            } catch (IllegalAccessException e) {
                LogUtils.w(key + "," + value + "," + e);
            } catch (IllegalArgumentException e) {
                LogUtils.w(key + "," + value + "," + e);
            }
        }
        return (T) bean;
    }

    /**
     * 把一个字符串的第一个字母大写
     *
     * @throws Exception
     */
    private static String getMethodName(String fieldName) throws Exception {
        // Shifts the first byte by the distance from 'a' to 'A', so a field named deviceId gives
        // DeviceId and the getter looked up is getDeviceId.
        byte[] items = fieldName.getBytes();
        items[0] = (byte) ((char) items[0] - 'a' + 'A');
        return new String(items);
    }

    /**
     * 把一个实体Bean转换为map
     */
    public static Map<String, Object> transBean2Map(Object bean, boolean haveNullValue) {
        Map<String, Object> map = null;
        if (bean == null) {
            return null;

        }
        map = new HashMap<String, Object>();
        Field[] fields = bean.getClass().getDeclaredFields();
        String key = "";
        String value = "";
        for (Field field : fields) {
            try {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                key = field.getName();
                // getMethod finds only public getters; a field without one throws
                // NoSuchMethodException, which is logged, and that field is left out of the map.
                Method method = bean.getClass().getMethod("get" + getMethodName(key));
                // The result is cast to String, so a getter of another type fails here; the final
                // catch logs it and the loop moves on to the next field.
                value = (String) method.invoke(bean);
                // With haveNullValue false the key is absent for a null getter result; with true
                // it is present and mapped to null.
                if (value == null) {
                    if (haveNullValue) {
                        map.put(key, value);
                    }
                } else {
                    map.put(key, value);
                }
            } catch (InstantiationException e) {
                LogUtils.w(key + "," + value + "," + e);
            } catch (IllegalAccessException e) {
                LogUtils.w(key + "," + value + "," + e);
            } catch (IllegalArgumentException e) {
                LogUtils.w(key + "," + value + "," + e);
            } catch (NoSuchMethodException e) {
                LogUtils.w(key + "," + value + "," + e);
            } catch (Exception e) {
                LogUtils.w(key + "," + value + "," + e);
            }
        }
        return map;
    }
}
