/*
 * Read-only view of a host's working and failing times, its health checks and its JSON form.
 */
package app.payload;

import androidx.annotation.NonNull;

public interface HostStatusInfo {
	long getFailingTimeMillis();

	@NonNull String getHost();

	boolean hasRecordedTime();

	boolean isHealthy();

	long getWorkingTimeMillis();

	long getMaxTimeMillis();

	@NonNull l5.f_2 toJson();
}
