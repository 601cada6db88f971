package com.lanritec.sdk;

/**
 * Build constants of the SDK module (what the Android build would generate for it).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
