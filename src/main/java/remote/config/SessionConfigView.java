/*
 * Read view of session settings, with times in milliseconds.
 */
package remote.config;

import util.JsonObject;

public interface SessionConfigView
{
	long getWindowMillis();

	long getMinimumMillis();

	boolean isEnabled();

	JsonObject toJson();
}
