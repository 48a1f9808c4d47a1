/*
 * Read view of the two privacy flags plus their JSON form.
 */
package remote.config;

import util.JsonObject;

public interface GdprSettingsView
{
	boolean isGdprApplies();

	boolean isGdprEnabled();

	JsonObject toJson();
}
