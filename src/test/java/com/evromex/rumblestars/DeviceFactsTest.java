/*
 * Checks the device facts the engine asks for through NativeInterface, AnalyticsManager and
 * ApplicationUtil. The device is Robolectric's default, with a few values overridden through
 * shadows. The first test sets the Android id, model, manufacturer and a connected Wi-Fi network,
 * then compares each getter. The others cover display cutouts, the English country name, the
 * mapping of Chinese locales and the controller-only check. Locale's default is shared by every
 * test in the JVM, so tests that change it rely on the @After method to put it back.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.evromex.utils.ApplicationUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/** What the engine learns about the device, against Robolectric's default device. */
public class DeviceFactsTest extends GameTest {
    private static final String ANDROID_ID = "9774d56d682e549c";
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void theEngineReadsTheDevice() throws Exception {
        // Written into the secure settings before the getter runs; the getter returns it with an
        // "ad_" prefix.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setManufacturer("Google");
        ConnectivityManager connectivity = activity.getApplicationContext().getSystemService(ConnectivityManager.class);
        // A connected TYPE_WIFI network, which JNI_getConnectionSpeedTypeString reports as "Wifi".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first line of /proc/meminfo is "MemTotal: <kB> kB".
        long memoryKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]);

        assertEquals("ad_" + ANDROID_ID, NativeInterface.JNI_getAndroidID());
        assertArrayEquals(new int[] {320, 470}, NativeInterface.JNI_getDisplaySize()); // w320dp-h470dp, mdpi
        // Locale, language and the country name below all come from Robolectric's default en-US
        // configuration.
        assertEquals("en_US", NativeInterface.JNI_getLocale());
        assertEquals("en", NativeInterface.JNI_getDeviceLanguage());
        assertEquals("en", AnalyticsManager.JNI_getPreferredLanguage());
        assertEquals("Pixel 9", NativeInterface.JNI_getModelName());
        assertEquals(0, NativeInterface.JNI_isControllerOnly());
        // Version code 1 and name "1.0" belong to the test APK; JNI_getAppVersion joins them as
        // "name : code".
        assertEquals(1, NativeInterface.JNI_getAPKVersionCode());
        assertEquals("1.0", NativeInterface.JNI_getAPKVersionName());
        assertEquals("1.0 : 1", AnalyticsManager.JNI_getAppVersion());
        assertEquals("com.evromex.rumblestars", ApplicationUtil.getBundleID());
        assertEquals("United States", AnalyticsManager.JNI_getCountryName());
        assertEquals("Wifi", AnalyticsManager.JNI_getConnectionSpeedTypeString());
        // getPlatformDetail returns each fact as a string; these two keys give back the
        // manufacturer and model set above.
        assertEquals("Google", ApplicationUtil.getPlatformDetail(0x109));
        assertEquals("Pixel 9", ApplicationUtil.getPlatformDetail(0x10a));
        assertEquals("160.0", ApplicationUtil.getPlatformDetail(0x10f));
        assertEquals("1.0", ApplicationUtil.getPlatformDetail(0x111));
        assertEquals("", ApplicationUtil.getPlatformDetail(0x113));
        // getTotalMemory is in MiB, MemTotal in kB shifted right by 10: for example 8,000,000 kB
        // gives 7812. Key 0x112 returns that MiB count in bytes, so the remainder dropped by the
        // shift is missing there too.
        assertEquals(memoryKb >> 10, ApplicationUtil.getTotalMemory());
        assertEquals(String.valueOf((memoryKb >> 10) * 1024 * 1024), ApplicationUtil.getPlatformDetail(0x112));
    }

    @Test
    public void aCutoutInTheWindowInsetsReachesTheEngine() {
        // Safe insets of 80 px at the top, and a top bounding rectangle from x 400 to 680 and y 0
        // to 80.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        // Dispatching to the decor view reaches the activity's insets handling; the engine gets
        // the rectangle as [left, right, top, bottom].
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals(1, count("nativeOnDisplayCutouts([400, 680, 0, 80])"));
    }

    @Test
    public void theCountryIsNamedInEnglishWhateverTheDeviceLanguage() {
        // Qualifiers switch the configuration to French in France; the name follows the region but
        // stays in English.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("France", AnalyticsManager.JNI_getCountryName());
    }

    @Test
    public void traditionalChineseBecomesZhHk() {
        // Pairs of default locale tag and expected language. Traditional Chinese, by region TW or
        // script Hant, becomes "zh-HK". A Hans script wins over an HK region, and Portuguese in
        // Brazil keeps just "pt".
        String[][] cases = {
            {"pt-BR", "pt"}, {"zh-CN", "zh"}, {"zh-TW", "zh-HK"},
            {"zh-Hant-TW", "zh-HK"}, {"zh-Hans-HK", "zh"},
        };
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            // The tag is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], NativeInterface.JNI_getDeviceLanguage());
        }
    }

    @Test
    public void controllerOnlyWithoutATouchscreenOrOnAFireTv() {
        // Without a touchscreen the device counts as controller-only whatever its model.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        assertEquals(1, NativeInterface.JNI_isControllerOnly());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        // With the touchscreen back, this model and manufacturer pair alone makes the device
        // controller-only.
        ShadowBuild.setModel("AFTMM");
        ShadowBuild.setManufacturer("Amazon");
        assertEquals(1, NativeInterface.JNI_isControllerOnly());
    }
}
