/*
 * Stores string and byte values in SecurePreferences files and mirrors account keys to
 * AccountBackup. init must run before any read. Reads prefer "storage_new" and copy older values
 * over from "storage" the first time they are found there. Writes go to both stores and notify
 * Android backup only when a value changed. Bytes are kept as Base64 text.
 */
package com.evromex.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.evromex.rumblestars.NativeInterface;

import java.util.Locale;

public class KeyStoreManager {

	private Context							context															= null;
	private SecurePreferences		localPrefs;
	private SecurePreferences		storagePrefs;
	private SecurePreferences		storageNewPrefs;
	private volatile AccountBackup							accountBackup;

	private static String				resolveStorageKey(Context context) {
		// Uses the device Android ID, or another setting name when isFacebookCloudBuild is true;
		// if it is missing or empty, the upper-cased package name is used.
		String androidIdKey = NativeInterface.isFacebookCloudBuild() ? "facebook_cloud_keystore_manager_key" : Settings.Secure.ANDROID_ID;
		String key = Settings.Secure.getString(context.getContentResolver(), androidIdKey);
		if (key == null || key.isEmpty())
			key = context.getPackageName().toUpperCase(Locale.ENGLISH);
		return key;
	}

	private String readValue(String name) {
		String value = storageNewPrefs.getValue(name);
		// getValue results are treated as non-null, with an empty string meaning absent.
		if (!value.isEmpty()) return value;
		value = storagePrefs.getValue(name);
		if (!value.isEmpty()) {
			storageNewPrefs.putValue(name, value);
			notifyBackupChanged(context);
		}
		return value;
	}

	private void storeValue(String name, String value) {
		if (storagePrefs == null) return;
		boolean changed = putIfChanged(name, value, storageNewPrefs);
		// Non-short-circuit OR, so both stores are written even when the first one changed.
		changed |= putIfChanged(name, value, storagePrefs);
		if (changed) notifyBackupChanged(context);
	}

	private boolean putIfChanged(String name, String value, SecurePreferences storage) {
		if (null == value) value = "";
		String prev = storage.getValue(name);
		boolean changed = !prev.equals(value);
		if (changed) {
			// Null or empty values delete the entry, so putBytes with null data clears the key.
			if (value.isEmpty())
				storage.remove(name);
			else
				storage.putValue(name, value);
		}
		return changed;
	}

	public KeyStoreManager() {
	}

	public void init(Context context) {
		this.context = context;
		String storageKey = resolveStorageKey(context);
		storagePrefs = new SecurePreferences(context, "storage", storageKey, true);
		String localAndroidIdKey = NativeInterface.isFacebookCloudBuild() ? "facebook_cloud_keystore_manager_key" : Settings.Secure.ANDROID_ID;
		String localKey = Settings.Secure.getString(context.getContentResolver(), localAndroidIdKey);
		if (localKey == null || localKey.isEmpty()) {
			// Without the setting, the local key becomes the upper-cased package name plus
			// "titan"; with it, local and storage keys match.
			localKey = storageKey + "titan";
		}
		localPrefs = new SecurePreferences(context, "localPrefs", localKey, true);
		createStorageNewPrefs(context);
		// Created last because its callbacks call storeValue and readValue, which need the stores
		// above.
		accountBackup = AccountBackup.create(context, new AccountBackup.Local() {
			@Override
			public void put(String name, String value) {
				storeValue(name, value);
			}

			@Override
			public String get(String name) {
				return readValue(name);
			}
		});
	}

	private void createStorageNewPrefs(Context context) {
		// Salt placeholder
		byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		String packageName = context.getPackageName();
		// Pre-decrementing from the length visits characters last to first, while the salt index
		// follows the original position modulo 24. Each key char is 0x30 plus a 5-bit value, so it
		// falls in '0' through 'O'.
		int i = packageName.length();
		int saltLength = salt.length;
		StringBuilder sb = new StringBuilder();
		// Key derived from the reversed package name mixed with the salt
		while (--i >= 0) sb.append((char) (0x30 + (0x1f & (packageName.charAt(i) ^ salt[i % saltLength]))));
		String key = sb.toString();
		storageNewPrefs = new SecurePreferences(context, "storage_new", key, true);
	}

	public void notifyBackupChanged(Context context) {
		try {
			BackupManager backupManager = new BackupManager(context);
			backupManager.dataChanged();
		} catch (Exception exc) {
		}
	}

	public String getString(String key) {
		String value = readValue(key);
		AccountBackup backup = accountBackup;
		if (backup != null && AccountBackup.isAccountKey(key)) {
			if (value.isEmpty()) {
				// An empty account value triggers a restore from backup and a second read; any
				// value found is then written back to the backup.
				backup.restore();
				value = readValue(key);
			}
			if (!value.isEmpty()) backup.storeValue(key, value);
		}
		return value;
	}

	public void putString(String key, String value) {
		storeValue(key, value);
		AccountBackup backup = accountBackup;
		if (backup != null && AccountBackup.isAccountKey(key)) backup.storeValue(key, value);
	}

	public byte[] getBytes(String key) {
		byte[] bytes = null;
		String encoded = getString(key);
		if (encoded != null && !encoded.isEmpty()) {
			try {
				// Malformed Base64 yields null, the same result as a missing key.
				bytes = Base64.decode(encoded, Base64.DEFAULT);
			} catch (IllegalArgumentException ex) {
			}
		}
		return bytes;
	}

	public void putBytes(String key, byte[] data) {
		putString(key, null != data ? Base64.encodeToString(data, Base64.DEFAULT) : "");
	}

}
