/** Stand-in for the OpenUDID library's OpenUDID_manager: a random id made once per process. */
package org.OpenUDID;

import java.util.UUID;

public final class OpenUDID_manager {
    private static final String UDID = UUID.randomUUID().toString();

    private OpenUDID_manager() {
    }

    /** The id is made when the class loads, so it is always ready. */
    public static boolean isInitialized() {
        return true;
    }

    public static String getOpenUDID() {
        return UDID;
    }
}
