/*
 * Implements AccountBackup.Store on the Play services Block Store, using the single key "account".
 * A read fetches that key. A write with null bytes deletes it; otherwise it first asks whether
 * end-to-end encryption is available and requests cloud backup only if it is. Every completion
 * listener runs on one daemon thread that ends after 10 s idle.
 */
package com.evromex.utils;

import android.content.Context;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.BlockstoreClient;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BlockStoreAccountStore implements AccountBackup.Store {
	private static final List keys;
	private final BlockstoreClient client;
	private final ThreadPoolExecutor executor;

	public static final int version;

	static {
		version = 0;
		keys = Collections.singletonList("account");
	}

	public BlockStoreAccountStore(Context context) {
		this.executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				final Thread thread = new Thread(runnable, BlockStoreAccountStore.class.getSimpleName());
				thread.setDaemon(true);
				return thread;
			}
		});

		this.client = Blockstore.getClient(context.getApplicationContext());
		this.executor.allowCoreThreadTimeOut(true);
	}

	@Override
	public void read(final AccountBackup.ReadCallback callback) {
		final RetrieveBytesRequest request = (new RetrieveBytesRequest.Builder()).setKeys(keys).build();
		this.client.retrieveBytes(request).addOnCompleteListener(executor, new OnCompleteListener<RetrieveBytesResponse>() {
			public void onComplete(Task<RetrieveBytesResponse> task) {
				if (!task.isSuccessful()) {
					callback.onRead(false, null);
					return;
				}

				final RetrieveBytesResponse response = task.getResult();
				final RetrieveBytesResponse.BlockstoreData data =
						response.getBlockstoreDataMap().get(keys.get(0));
				// A missing key still reports success with null bytes, which AccountBackup decodes
				// as an empty map.
				callback.onRead(true, data != null ? data.getBytes() : null);
			}
		});
	}

	@Override
	public void write(final byte[] bytes, final AccountBackup.WriteCallback callback) {
		if (bytes == null) {
			final DeleteBytesRequest request = (new DeleteBytesRequest.Builder()).setKeys(keys).build();
			this.client.deleteBytes(request).addOnCompleteListener(executor, new OnCompleteListener<Boolean>() {
				public void onComplete(Task<Boolean> task) {
					callback.onWritten(task.isSuccessful());
				}
			});

			return;
		}

		this.client.isEndToEndEncryptionAvailable().addOnCompleteListener(executor, new OnCompleteListener<Boolean>() {
			public void onComplete(Task<Boolean> e2eTask) {
				// If the encryption check fails or returns false, the bytes are still stored, but
				// only on the device.
				boolean backup = e2eTask.isSuccessful() && Boolean.TRUE.equals(e2eTask.getResult());
				final StoreBytesData data = (new StoreBytesData.Builder()).setBytes(bytes).setKey(
					(String) keys.get(0)).setShouldBackupToCloud(backup).build();

				client.storeBytes(data).addOnCompleteListener(executor, new OnCompleteListener<Integer>() {
					public void onComplete(Task<Integer> task) {
						callback.onWritten(task.isSuccessful());
					}
				});
			}
		});
	}
}
