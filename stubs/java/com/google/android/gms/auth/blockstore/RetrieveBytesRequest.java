/** Stand-in for Play services' Block Store RetrieveBytesRequest: the keys to read. */
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public class RetrieveBytesRequest {
    private final List<String> keys;

    private RetrieveBytesRequest(List<String> keys) {
        this.keys = keys;
    }

    public List<String> getKeys() {
        return keys;
    }

    /**
     * Lacks Play services' setRetrieveAll(); only listed keys are read.
     */
    public static final class Builder {
        private List<String> keys = new ArrayList<String>();

        public Builder setKeys(List<String> keys) {
            this.keys = new ArrayList<String>(keys);
            return this;
        }

        public RetrieveBytesRequest build() {
            return new RetrieveBytesRequest(keys);
        }
    }
}
