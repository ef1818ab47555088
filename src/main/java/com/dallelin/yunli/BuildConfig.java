package com.dallelin.yunli;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dallelin.yunli";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Umeng";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "3.0";
}
