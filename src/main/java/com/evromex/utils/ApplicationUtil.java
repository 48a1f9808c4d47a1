/*
 * Static helpers used through the SmashActivity singleton: device and build details, clipboard
 * access, opening URLs and intents, reading and writing the activity's key store, and looking up
 * the advertising ID on a background thread. Each getter returns an empty string rather than null
 * on failure. Several methods return fixed empty or false values or have empty bodies.
 */
package com.evromex.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.SmashActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.OpenUDID.OpenUDID_manager;

public class ApplicationUtil {
	/**
	 * Becomes true once the advertising lookup thread finishes, whether or not the lookup
	 * succeeded, and never returns to false.
	 */
	static public final AtomicBoolean advertisingReady = new AtomicBoolean(false);
	/**
	 * This value serves as a "not yet computed" sentinel, which getTotalMemory compares against.
	 */
	private static int cachedTotalMemory = 0xf00df00d;

	/**
	 * Written by the advertising lookup thread. The values stay "" and false until a lookup
	 * succeeds.
	 */
	private static String advertiserId = "";
	private static boolean advertiserTrackingEnabled = false;
	private static AdvertisingIdClient.Info advertisingInfo = null;

	/**
	 * True when at least one installed activity can handle a VIEW intent for the URL.
	 */
	public static boolean canOpenURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		PackageManager packageManager = SmashActivity.getInstance().getPackageManager();
		List list = packageManager.queryIntentActivities(intent, 0);

		return list.size() > 0;
	}

	public static void copyString(final String text) {
		// Posted to the UI thread, so the method returns before the copy happens.
		SmashActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				copyToClipboard(text);
 			}
 		});
	}

	public static boolean existsKeyValue(String key) {
		String value = getKeyValue(key);
		// Depends on getKeyValue returning non-null. removeKeyValue stores "", so a removed key
		// reports false here.
		return !value.isEmpty();
	}

	private static void copyToClipboard(String text) {
		try {
			ClipData clip = ClipData.newPlainText("text",text);
			ClipboardManager clipboard = (ClipboardManager) SmashActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			// Any clipboard failure is swallowed.
			clipboard.setPrimaryClip(clip);			
		} catch(Exception e) {
		}
	}

	private static void launchViewIntent(String url) {
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			SmashActivity.getInstance().startActivity(viewIntent);
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}

	public static String getAdvertiserID() {
		return advertiserId;
	}

	public static boolean getAdvertiserTrackingEnabled() {
		return advertiserTrackingEnabled;
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(SmashActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppBuildNumber() {
		try {
			Context context = SmashActivity.getInstance();
			// versionCode as a decimal string, or "" if the package lookup fails.
			return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException exception) {
			return "";
		}
	}

	public static String getAppVersion() {
		try {
			Context context = SmashActivity.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException exception) {
			return "";
		}
	}

	public static String getBundleID() {
		return SmashActivity.getInstance().getPackageName();
	}

	public static String getKeyValue(String key) {
		return SmashActivity.getInstance().getKeyStore().getString(key);
	}
	
	public static String getKunlunSSO() {
		return "";
	}

	public static String getKunlunUID() {
		return "";
	}

	public static String getOpenUDID() {
		// Returns "" until OpenUDID is initialized or when it yields null.
		if (OpenUDID_manager.isInitialized()) {
			String openUDID = OpenUDID_manager.getOpenUDID();
			if (openUDID == null) return "";
			return openUDID;
		}
		return "";
	}

	/**
	 * Codes 0x100 to 0x112 select one value. An unknown code, or a Build field that is null, gives
	 * "".
	 */
	public static String getPlatformDetail(int detail) {
		String result = null;
		switch (detail) {
			case 0x100:
				result = Build.BOARD;
				break;
			case 0x101:
				result = Build.BOOTLOADER;
				break;
			case 0x102:
				result = Build.BRAND;
				break;
			case 0x103:
				result = Build.CPU_ABI;
				break;
			case 0x104:
				result = Build.CPU_ABI2;
				break;
			case 0x105:
				result = Build.DEVICE;
				break;
			case 0x106:
				result = Build.DISPLAY;
				break;
			case 0x107:
				result = Build.FINGERPRINT;
				break;
			case 0x108:
				result = Build.HARDWARE;
				break;
			case 0x109:
				result = Build.MANUFACTURER;
				break;
			case 0x10a:
				result = Build.MODEL;
				break;
			case 0x10b:
				result = Build.PRODUCT;
				break;
			case 0x10c:
				result = Build.TAGS;
				break;
			case 0x10d:
				result = Build.TYPE;
				break;
			case 0x10e:
				result = Build.VERSION.RELEASE;
				break;
			case 0x10f:
				{
					DisplayMetrics dm = new DisplayMetrics();
					// Each display case reads metrics from the default display of the current
					// activity.
					SmashActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
					result = String.valueOf(dm.xdpi);
					break;
				}
			case 0x110:
				{
					DisplayMetrics dm = new DisplayMetrics();
					SmashActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
					result = String.valueOf(dm.ydpi);
					break;
				}
			case 0x111:
				{
					DisplayMetrics dm = new DisplayMetrics();
					SmashActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
					result = String.valueOf(dm.density);
					break;
				}
			case 0x112:
				// Converts megabytes to bytes, casting to long first so the product cannot
				// overflow an int: 3800 MB gives 3984588800. When meminfo could not be read, the
				// result is "0".
				result = String.valueOf((long) getTotalMemory() * 1024 * 1024);
				break;
		}
		
		if (result == null) return "";
		return result;
	}

	/**
	 * Returns the default locale's language code, but Traditional Chinese becomes "zh-HK". A Hans
	 * or Hant script tag decides this. Without a script tag, the displayed country name decides,
	 * so "zh-TW" gives "zh-HK" and "zh-CN" gives "zh".
	 */
	public static String getPreferredLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		if (language.equals("zh")) {
			// Lowercasing lets a tag such as "zh-Hant-TW" match "hant".
			String languageTag = locale.toLanguageTag().toLowerCase();
			boolean hans = languageTag.contains("hans");
			boolean hant = languageTag.contains("hant");

			if (!hans && !hant) {
				// The country name comes back in the display locale's language, so it matches
				// these names only when they are rendered in Chinese.
				String country = locale.getDisplayCountry();
				hant = country.equals("台灣") || country.equals("香港") || country.equals("澳門");
			}

			if (hant) {
				language = "zh-HK";
			}
		}

		return language;
	}
	
	/**
	 * Reads the first line of /proc/meminfo, for example "MemTotal: 3891200 kB", takes its second
	 * token and shifts it right by 10, giving 3800 MB. Any failure caches 0, and since 0 is not
	 * the sentinel, the file is never read again.
	 */
	public static int getTotalMemory() {
		if (cachedTotalMemory == 0xf00df00d) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
				cachedTotalMemory = Integer.valueOf(reader.readLine().split("\\s+")[1]) >> 10;
				reader.close();
			} catch (Exception e) {
				cachedTotalMemory = 0;
			}
		}
		return cachedTotalMemory;
	}

	public static boolean isAmazonDeviceMessagingSupported() {
		return false;
	}

	public static boolean isFacebookCloud() {
		return NativeInterface.isFacebookCloudBuild();
	}

	public static void openMarketURL() {
		// Uses the Play Store details URI for this app's own package.
		launchViewIntent("market://details?id=" + SmashActivity.getInstance().getPackageName());
	}

	public static void openURL(String url) {
		if ((url.startsWith("https://")) || (url.startsWith("http://")) || (url.startsWith("hockeyapp://")) || (url.startsWith("market://"))) {
			url = url.replace("market://play.google.com/store/apps/details?id=", "market://details?id=");
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				SmashActivity.getInstance().startActivity(viewIntent);
			} catch (android.content.ActivityNotFoundException ex) {
			}
		} else if (url.startsWith("mailto:")) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				SmashActivity.getInstance().startActivity(viewIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				// If no app handles VIEW for the mailto URI, it falls back to a SENDTO chooser.
				Uri emailUri = Uri.parse(url);
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(emailUri);
				SmashActivity.getInstance().startActivity(Intent.createChooser(emailIntent, "Send email"));
			}
		} else if (url.startsWith("settings://")) {
			try {
				String intentName = url.substring(url.indexOf("settings://") + "settings://".length());
				Intent intent = new Intent(intentName);
				SmashActivity.getInstance().startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {
			}
		} else {
			try {
				// A URL without a known scheme is treated as a web address.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
				SmashActivity.getInstance().startActivity(viewIntent);
			} catch (android.content.ActivityNotFoundException ex) {
			}
		}
	}

	public static String pasteString() {
		// The clipboard is read on the UI thread. A missing clip, no items, null text or any
		// exception gives "".
		final FutureTask<String> futureTask = new FutureTask<String>(
			new Callable<String>() {
				public String call() {
					String result = "";
					try {
						final ClipboardManager clipboard = (ClipboardManager) SmashActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
						if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() <= 0) return result;
						CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
						result = text.toString();
					} catch (Exception e) {
					}

					return result;
				}
			});

		// runOnUiThread runs the task at once when called from the UI thread, so get() below does
		// not block in that case. From other threads, the caller waits for the UI thread.
		SmashActivity.getInstance().runOnUiThread(futureTask);

		String result = "";
		try {
			result = futureTask.get();
		} catch (Exception e) {}
		return result;
	}

	public static void removeKeyValue(String key) {
		// Stores an empty string rather than deleting the key.
		storeKeyValue(key, "");
	}

	public static void requestAdvertiserInfoOnNewThread() {
		Thread thread = new Thread() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				try {
					// The values are reset before the lookup, so readers see "" and false while it
					// runs and after any failure.
					advertiserId = "";
					advertiserTrackingEnabled = false;
					advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(SmashActivity.getInstance());
					if (advertisingInfo != null) {
						final String advertisingId = advertisingInfo.getId();
						if (advertisingId != null) advertiserId = advertisingId;
						// Tracking counts as enabled unless the user limited ad tracking.
						advertiserTrackingEnabled = !advertisingInfo.isLimitAdTrackingEnabled();
					}
				} catch (IOException e) {
					advertisingInfo = null;
				} catch (GooglePlayServicesNotAvailableException e) {
					advertisingInfo = null;
				} catch (Exception e) {
					advertisingInfo = null;
				}

				advertisingReady.compareAndSet(false, true);
			}
		};
		thread.start();
	}

	public static void storeKeyValue(String key, String value) {
		// Does nothing for a null key or when no activity instance exists.
		if (key == null || SmashActivity.getInstance() == null) return;
		SmashActivity.getInstance().getKeyStore().putString(key, value);
	}

	public static void changeKunlunAccount() {}

	public static void log(String log) {}

	public static void setKunlunPlayerInfo(String playerName, int speakerId, int rank, String serverName,  boolean isNewUser) {}

	public static void showKunlunExitScreen() {}
}
