/** Stand-in for Play services' Block Store StoreBytesData: key, bytes and the cloud-backup wish. */
package com.google.android.gms.auth.blockstore;

public class StoreBytesData {
    private final String key;
    private final byte[] bytes;
    private final boolean shouldBackupToCloud;

    private StoreBytesData(String key, byte[] bytes, boolean shouldBackupToCloud) {
        this.key = key;
        this.bytes = bytes;
        this.shouldBackupToCloud = shouldBackupToCloud;
    }

    public String getKey() {
        return key;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean shouldBackupToCloud() {
        return shouldBackupToCloud;
    }

    public static final class Builder {
        /**
         * Stays null unless set; Play services' builder defaults to
         * BlockstoreClient.DEFAULT_BYTES_DATA_KEY.
         */
        private String key;
        private byte[] bytes;
        private boolean shouldBackupToCloud;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setShouldBackupToCloud(boolean shouldBackupToCloud) {
            this.shouldBackupToCloud = shouldBackupToCloud;
            return this;
        }

        public StoreBytesData build() {
            return new StoreBytesData(key, bytes, shouldBackupToCloud);
        }
    }
}
