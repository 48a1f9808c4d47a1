package remote.config;

import util.Timestamp;

/**
 * Durations come out in milliseconds, while the JSON form keeps seconds.
 */
public interface SessionConfigView
{
	long getWindowMillis();

	long getMinimumMillis();

	boolean isEnabled();

	Timestamp toJson();
}
