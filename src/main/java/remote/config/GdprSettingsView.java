package remote.config;

import util.Timestamp;

/**
 * Exposes the two GDPR flags; both are false by default.
 */
public interface GdprSettingsView
{
	boolean isGdprApplies();

	boolean isGdprEnabled();

	Timestamp toJson();
}
