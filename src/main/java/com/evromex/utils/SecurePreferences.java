package com.evromex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A private SharedPreferences file whose values are AES encrypted with a key derived from the
 * given key string. With encryptKeys the entry names are stored as an HMAC of the name, so the
 * same name always maps to the same entry but cannot be read back.
 */
public class SecurePreferences {

	private final SharedPreferences	prefs;
	private final SecretKeySpec		key;
	private final boolean			encryptKeys;

	/**
	 * The AES key is the SHA-256 of the key string, so the same string opens the file again on
	 * the next launch.
	 */
	public SecurePreferences(Context context, String file, String secureKey, boolean encryptKeys) {
		this.prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(hash, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns "" when the entry is missing or cannot be decrypted, as after the key changed.
	 */
	public String getValue(String name) {
		String stored = prefs.getString(storedName(name), null);
		if (stored == null) return "";
		try {
			byte[] data = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV, the rest the cipher text.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Encrypts with a fresh random IV, so the same value is stored differently each time.
	 */
	public void putValue(String name, String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] iv = cipher.getIV();
			byte[] text = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] data = new byte[iv.length + text.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(text, 0, data, iv.length, text.length);
			prefs.edit().putString(storedName(name), Base64.encodeToString(data, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void remove(String name) {
		prefs.edit().remove(storedName(name)).commit();
	}

	private String storedName(String name) {
		if (!encryptKeys) return name;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
			byte[] hash = mac.doFinal(name.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
