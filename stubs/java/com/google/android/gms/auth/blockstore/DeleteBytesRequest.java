/** Stand-in for Play services' Block Store DeleteBytesRequest: the keys to delete. */
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public class DeleteBytesRequest {
    private final List<String> keys;

    private DeleteBytesRequest(List<String> keys) {
        this.keys = keys;
    }

    public List<String> getKeys() {
        return keys;
    }

    /**
     * Lacks Play services' setDeleteAll(); only listed keys go.
     */
    public static final class Builder {
        private List<String> keys = new ArrayList<String>();

        public Builder setKeys(List<String> keys) {
            this.keys = new ArrayList<String>(keys);
            return this;
        }

        public DeleteBytesRequest build() {
            return new DeleteBytesRequest(keys);
        }
    }
}
