/*
 * Read view of init settings: staleness in milliseconds, the token, and JSON.
 */
package remote.config;

import util.JsonObject;

public interface InitConfigView
{
	long getStalenessMillis();

	String getInitToken();

	JsonObject toJson();
}
