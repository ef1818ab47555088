/*
 * Holds two custom permission names as string constants, grouped in a nested class for lookup by
 * other code.
 */
package com.dallelin.yunli;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dallelin.yunli.permission.JPUSH_MESSAGE";
        public static final String yunli = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.dallelin.yunli";
    }
}
