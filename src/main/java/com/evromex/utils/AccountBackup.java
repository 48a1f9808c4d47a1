/*
 * Mirrors a small set of account key/value entries into an external Store and copies them back
 * into a Local key store when they are missing there. create builds the store by reflection and
 * starts an asynchronous read. onRead records the stored map and opens readLatch. storeValue
 * updates pendingValues and schedules a delayed write on one daemon thread, and performWrite sends
 * the whole pending map only when it differs from what is stored. restore waits on the latch with
 * a timeout that depends on the calling thread, and it runs once per instance; every field shared
 * between threads is guarded by lock.
 */
package com.evromex.utils;

import android.content.Context;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class AccountBackup {
	public interface WriteCallback {
		void onWritten(boolean success);
	}
	public interface ReadCallback {
		void onRead(boolean success, byte[] value);
	}
	public interface Store {
		void write(byte[] value, WriteCallback callback);
		void read(ReadCallback callback);
	}
	public interface Local {
		void put(String key, String value);
		String get(String key);
	}

	/**
	 * Map last known to be in the store: it is set by a successful read and replaced after each
	 * successful write. It stays null if the read failed, and then performWrite and restore both
	 * do nothing.
	 */
	private Map storedValues;
	/**
	 * Set by the first storeValue call. performWrite returns early until then, so nothing is
	 * written or deleted before at least one value has been supplied.
	 */
	private boolean loaded;
	/**
	 * True while a performWrite task is queued, so repeated scheduleWrite calls collapse into a
	 * single delayed write.
	 */
	private boolean writeScheduled;
	/**
	 * True from the start of store.write until its callback runs, so two writes never overlap.
	 */
	private boolean writing;
	/**
	 * Guarded by restoreLock. It is set even when the latch wait timed out, so a later restore
	 * call returns at once.
	 */
	private boolean restoreAttempted;

	private final Object lock = new Object();
	private final Object restoreLock = new Object();
	/**
	 * Latest values from storeValue. Keys whose value was null or empty are removed rather than
	 * kept.
	 */
	private final Map pendingValues = new HashMap();
	/**
	 * Released by the first onRead only, whether that read succeeded or failed.
	 */
	private final CountDownLatch readLatch = new CountDownLatch(1);

	private final Store store;
	private final Local local;
	private final long writeDelayMs;
	private final long mainThreadTimeoutMs;
	private final long backgroundTimeoutMs;
	private final ScheduledThreadPoolExecutor executor;

	private static final String[] prefixes = {
		"Pass",
		"High",
		"Low",
	};

	/**
	 * Times are in milliseconds. The single worker thread is a daemon, and because its core thread
	 * may time out, it ends after 10 s with no work.
	 */
	AccountBackup(Store store, Local local, long backgroundTimeoutMs, long mainThreadTimeoutMs, long writeDelayMs) {
		this.executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				final Thread thread = new Thread(runnable, AccountBackup.class.getSimpleName());
				thread.setDaemon(true);
				return thread;
			}
		});

		this.store = store;
		this.local = local;
		this.backgroundTimeoutMs = backgroundTimeoutMs;
		this.mainThreadTimeoutMs = mainThreadTimeoutMs;
		this.writeDelayMs = writeDelayMs;
		this.executor.setKeepAliveTime(10, TimeUnit.SECONDS);
		this.executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Returns null when BlockStoreAccountStore cannot be loaded or constructed. The read starts at
	 * once so restore can use its result: 3000 ms background wait, 500 ms main-thread wait, 500 ms
	 * write delay.
	 */
	public static AccountBackup create(Context context, Local local) {
		Store store;
		try {
			store = (Store) Class.forName("com.evromex.utils.BlockStoreAccountStore")
				.getConstructor(Context.class).newInstance(context);
		} catch (Throwable e) {
			return null;
		}

		final AccountBackup backup = new AccountBackup(store, local, 3000, 500, 500);
		backup.startRead();
		return backup;
	}

	/**
	 * Expects a "v1" header line followed by key=value lines, and splits each line at its first
	 * '='. It skips lines with no key, no '=' or an empty value, and keys that fail isAccountKey;
	 * a repeated key keeps its last value. For example, "v1\nPass_a=x=y\nFoo=z" gives
	 * {Pass_a=x=y}. Null input or a wrong header gives an empty map.
	 */
	static private Map decodeMap(byte[] value) {
		final Map result = new HashMap();
		if (value == null) return result;

		final String[] lines = new String(value, StandardCharsets.UTF_8).split("\n");
		if (lines.length == 0 || !"v1".equals(lines[0])) return result;

		for (int i = 1; i < lines.length; ++i) {
			final int split = lines[i].indexOf('=');
			if (split <= 0 || split == lines[i].length() - 1) continue;

			final String key = lines[i].substring(0, split);
			if (!isAccountKey(key)) continue;

			result.put(key, lines[i].substring(split + 1));
		}

		return result;
	}

	static private byte[] encodeMap(Map value) {
		final StringBuilder builder = new StringBuilder("v1");
		builder.append('\n');

		// Copying into a TreeMap sorts the keys, so equal maps always encode to identical bytes.
		// For example, {Pass_1=a, Low_1=c} gives "v1\nLow_1=c\nPass_1=a\n".
		final Iterator iterator = new TreeMap(value).entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry entry = (Map.Entry) iterator.next();

			builder.append((String) entry.getKey());
			builder.append('=');
			builder.append((String) entry.getValue());
			builder.append('\n');
		}

		return builder.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * True only for a listed prefix, then '_', then at least one more character. "Pass_x" passes;
	 * "Pass_" (length 5, not above 5) and "Password" fail.
	 */
	static public boolean isAccountKey(String key) {
		if (key == null) return false;

		for (String prefix : prefixes) {
			if (key.length() <= prefix.length() + 1) continue;
			if (!key.startsWith(prefix)) continue;
			if (key.charAt(prefix.length()) != '_') continue;
			return true;
		}
		return false;
	}

	/**
	 * The suffix carries its leading underscore. For example, "_x" requires Pass_x, High_x and
	 * Low_x.
	 */
	static private boolean hasAllKeys(Map map, String suffix) {
		for (String prefix : prefixes) {
			if (!map.containsKey(prefix + suffix)) {
				return false;
			}
		}
		return true;
	}

	private void onRead(boolean success, byte[] value) {
		synchronized (lock) {
			// Later callbacks are ignored, so only the first read result ever sets storedValues.
			if (readLatch.getCount() == 0) return;

			if (success) {
				storedValues = decodeMap(value);
			}
		}

		// The count-down runs outside lock, and the write is scheduled afterwards so values stored
		// before the read finished can now be flushed.
		readLatch.countDown();
		scheduleWrite();
	}

	private void scheduleWrite() {
		synchronized (lock) {
			if (writeScheduled) return;
			writeScheduled = true;
		}

		executor.schedule(new Runnable() {
			@Override
			public void run() { performWrite(); }
		}, writeDelayMs, TimeUnit.MILLISECONDS);
	}

	private void performWrite() {
		final Map snapshot;
		final byte[] bytes;
		synchronized (lock) {
			writeScheduled = false;

			// A write needs a known stored state and at least one storeValue call, and it is
			// skipped when nothing differs from the store.
			if (storedValues == null) return;
			if (!loaded) return;
			if (writing) return;
			if (pendingValues.equals(storedValues)) return;

			// Only write once every account in the pending values is complete.
			final Iterator iterator = pendingValues.keySet().iterator();
			while (iterator.hasNext()) {
				final String prefixSuffix = (String) iterator.next();
				// The suffix starts at the key's first '_'. With pending {Pass_1, High_1}, Low_1
				// is missing, so nothing is written until a later storeValue completes the set.
				if (!hasAllKeys(pendingValues, prefixSuffix.substring(prefixSuffix.indexOf('_')))) {
					return;
				}
			}

			snapshot = new HashMap(pendingValues);
			// An empty pending map becomes null bytes, which the store treats as a delete.
			bytes = snapshot.isEmpty() ? null : encodeMap(snapshot);
			// Encoded payloads over 4000 bytes are never written. writeScheduled is already
			// cleared, so only a later storeValue retries.
			if (bytes != null && bytes.length > 4000) return;
			writing = true;
		}

		final WriteCallback callback = new WriteCallback() {
			@Override
			public void onWritten(boolean success) {
				synchronized (lock) {
					writing = false;
					// Only a confirmed write updates storedValues. Rescheduling picks up values
					// changed while the write was in flight, and a failed write waits for the next
					// storeValue.
					if (success) storedValues = snapshot;
				}
				if (success) scheduleWrite();
			}
		};

		try {
			store.write(bytes, callback);
		} catch (Throwable e) {
			// A synchronous throw is reported like an asynchronous failure, so writing is cleared
			// again.
			callback.onWritten(false);
		}
	}

	public void restore() {
		boolean completed = false;
		synchronized (restoreLock) {
			if (restoreAttempted) return;

			// Main-thread callers get the shorter wait.
			final boolean mainThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
			try {
				completed = readLatch.await(mainThread ? mainThreadTimeoutMs : backgroundTimeoutMs, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Re-sets the interrupt flag. completed stays false, so the method returns without
				// restoring.
				Thread.currentThread().interrupt();
			}
			restoreAttempted = true;

			final Map values;
			synchronized (lock) {
				values = storedValues == null ? null : new HashMap(storedValues);
			}

			if (!completed || values == null || values.isEmpty()) return;

			final Iterator iterator = values.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = (String) iterator.next();
				// Each account is located through its Pass_ key and restored only if all three of
				// its keys are stored.
				if (!key.startsWith(prefixes[0] + "_")) continue;

				final String suffix = key.substring(prefixes[0].length());
				if (!hasAllKeys(values, suffix)) continue;

				final String current = local.get(key);
				// Existing local data wins. local.get must return a non-null string here, because
				// isEmpty is called on its result.
				if (!current.isEmpty()) continue;

				// Walks the prefixes backwards, writing Low, High and then Pass, so the Pass key
				// checked above is written last.
				for (int i = prefixes.length; --i >= 0;) {
					local.put(prefixes[i] + suffix, (String) values.get(prefixes[i] + suffix));
				}
			}
		}
	}

	/**
	 * Null or empty values delete the key from the pending map. Any call marks the backup as
	 * loaded and triggers a delayed write.
	 */
	public void storeValue(String key, String value) {
		synchronized (lock) {
			loaded = true;

			if (value == null || value.isEmpty()) {
				pendingValues.remove(key);
			} else {
				pendingValues.put(key, value);
			}
		}

		scheduleWrite();
	}

	void startRead() {
		try {
			store.read(new ReadCallback() {
				@Override
				public void onRead(boolean success, byte[] value) {
					AccountBackup.this.onRead(success, value);
				}
			});
		} catch (Throwable e) {
			// A synchronous failure still runs onRead, so the latch always opens and restore does
			// not wait out its full timeout.
			onRead(false, null);
		}
	}
}
