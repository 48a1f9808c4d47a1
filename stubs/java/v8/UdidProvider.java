/** Stand-in for the open device id library's UdidProvider: a random id made once per process. */
package v8;

import java.util.UUID;

public final class UdidProvider {
    private static final String UDID = UUID.randomUUID().toString();

    private UdidProvider() {
    }

    /** The id is made when the class loads, so it is always ready. */
    public static boolean isInitialized() {
        return true;
    }

    public static String getUdid() {
        return UDID;
    }
}
