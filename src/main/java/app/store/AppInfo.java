/*
 * Declares per-app identity and timing values: app and install ids, token, SDK version, first and
 * last start times in milliseconds, an enabled flag, and reset.
 */
package app.store;

public interface AppInfo extends Lifecycle {

    void setAppId(String appId);

    String getAppId();

    String getSdkVersion();

    void setSdkVersion(String version);

    void setFirstStart(long timestampMs);

    long getFirstStart();

    void setLastStart(long timestampMs);

    long getLastStart();

    boolean isEnabled();

    void setToken(String token);

    String getToken();

    void setInstallId(String installId);

    String getInstallId();

    void reset();
}
