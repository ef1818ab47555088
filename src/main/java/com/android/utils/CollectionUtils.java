/*
 * Null-safe test: true only for a non-null collection that holds at least one element.
 */
package com.android.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
