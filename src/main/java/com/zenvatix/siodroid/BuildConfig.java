package com.zenvatix.siodroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.zenvatix.siodroid";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "commonMarket";
    public static final int VERSION_CODE = 1526;
    public static final String VERSION_NAME = "3.3.0 r1526";
    public static final String FLAVOUR = "COMMON_MARKET";
    public static final boolean ENROLLMENT = false;
    public static final boolean LOWERKEYBOARD = true;
}
