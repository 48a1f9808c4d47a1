/** Stand-in for Play services' Block Store RetrieveBytesResponse: the stored bytes by key. */
package com.google.android.gms.auth.blockstore;

import java.util.Map;

public class RetrieveBytesResponse {
    private final Map<String, BlockstoreData> map;

    RetrieveBytesResponse(Map<String, BlockstoreData> map) {
        this.map = map;
    }

    public Map<String, BlockstoreData> getBlockstoreDataMap() {
        return map;
    }

    public static class BlockstoreData {
        private final String key;
        private final byte[] bytes;

        BlockstoreData(String key, byte[] bytes) {
            this.key = key;
            this.bytes = bytes;
        }

        public String getKey() {
            return key;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }
}
