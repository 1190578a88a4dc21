package com.dorrotro.android.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dorrotro.android.common";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_VERSION = "9.5.0.105";
}
