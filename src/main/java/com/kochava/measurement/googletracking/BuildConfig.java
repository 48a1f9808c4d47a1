package com.kochava.measurement.googletracking;

/**
 * Build configuration constants for this library.
 *
 */
@SuppressWarnings("unused")
public final class BuildConfig {
    public static final boolean DEBUG = false;

    /**
     * The build variant hint for this library - debug or release.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The SDK company-specific ID for this library.
     */
    public static final String SDK_COMPANY = "KVA";

    /**
     * The SDK platform-specific ID for this library.
     */
    public static final String SDK_NAME = "Android.Measurement";

    /**
     * The package name prefix by which this module is identified.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.kochava.measurement.googletracking";

    /**
     * The SDK module-specific ID for this module.
     */
    public static final String SDK_MODULE_NAME = "GoogleTracking";

    /**
     * The SDK verion of this library.
     */
    public static final String SDK_VERSION = "6.2.0";

    /**
     * The SDK declaration string for this library.
     */
    public static final String SDK_VERSION_DECLARATION = "!SDK-VERSION-STRING!:com.kochava.measurement:GoogleTracking:release:6.2.0";

    /**
     * The SDK build time in milliseconds for this library.
     */
    public static final long SDK_BUILD_TIME_MILLIS = 1784520553475L;

    /**
     * The SDK capabilities of this library encoded as a string-ified JSON list.
     */
    public static final String SDK_CAPABILITIES = "[31]";

    /**
     * The SDK required permissions for this library encoded as a string-ified JSON list.
     */
    public static final String SDK_PERMISSIONS = "[]";

    /**
     * The SDK URL endpoints for this library encoded as a string-ified JSON list.
     */
    public static final String SDK_URLS = "[{\"ids\":[\"install\",\"update\",\"identityLink\",\"session_begin\",\"session_end\",\"event\"],\"urls\":[\"https://tracking.sdk.kochava.com/track/json\",\"https://first-mirror.example/track/json\",\"https://second-mirror.example/track/json\"]},{\"id\":\"get_attribution\",\"urls\":[\"https://tracking.sdk.kochava.com/track/kvquery\",\"https://first-mirror.example/track/kvquery\",\"https://second-mirror.example/track/kvquery\"]},{\"id\":\"click\",\"urls\":[\"https://tracking.sdk.kochava.com/v1/cpi/click\",\"https://first-mirror.example/v1/cpi/click\",\"https://second-mirror.example/v1/cpi/click\"]}]";

    /**
     * Optional JSON describing any additional dependencies that matter for this library or "[]".
     */
    public static final String SDK_DEPENDENCIES = "[{\"name\":\"GoogleAdsIdentifier\",\"path\":\"com.google.android.gms.ads.identifier.AdvertisingIdClient\"}]";
}
