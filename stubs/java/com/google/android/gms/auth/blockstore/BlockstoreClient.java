/**
 * Stand-in for Play services' BlockstoreClient: keeps the bytes per key in the app's own
 * SharedPreferences file "blockstore" (Base64-encoded). There is no cloud here, so end-to-end
 * encryption is reported unavailable.
 */
package com.google.android.gms.auth.blockstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class BlockstoreClient {
    private final SharedPreferences prefs;

    BlockstoreClient(Context context) {
        prefs = context.getSharedPreferences("blockstore", Context.MODE_PRIVATE);
    }

    public Task<Boolean> isEndToEndEncryptionAvailable() {
        return Tasks.forResult(false);
    }

    /** Gives the number of bytes stored. */
    public Task<Integer> storeBytes(StoreBytesData data) {
        prefs.edit().putString(data.getKey(), Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)).commit();
        return Tasks.forResult(data.getBytes().length);
    }

    /** Only keys with stored bytes appear in the map. */
    public Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest request) {
        Map<String, RetrieveBytesResponse.BlockstoreData> map = new HashMap<String, RetrieveBytesResponse.BlockstoreData>();
        for (String key : request.getKeys()) {
            String encoded = prefs.getString(key, null);
            if (encoded != null) {
                map.put(key, new RetrieveBytesResponse.BlockstoreData(key, Base64.decode(encoded, Base64.NO_WRAP)));
            }
        }
        return Tasks.forResult(new RetrieveBytesResponse(map));
    }

    /** Gives whether anything was deleted. */
    public Task<Boolean> deleteBytes(DeleteBytesRequest request) {
        boolean deleted = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : request.getKeys()) {
            if (prefs.contains(key)) {
                editor.remove(key);
                deleted = true;
            }
        }
        editor.commit();
        return Tasks.forResult(deleted);
    }
}
