/*
 * Read view of install referrer settings, with times in milliseconds.
 */
package remote.config;

public interface InstallReferrerConfigView
{
	long getTimeoutMillis();

	int getRetries();

	long getRetryWaitMillis();

	boolean isEnabled();

	util.JsonObject toJson();
}
