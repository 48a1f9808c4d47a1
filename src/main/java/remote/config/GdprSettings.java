/*
 * Holds two privacy flags parsed from gdpr_enabled and gdpr_applies, each false when its key is
 * absent and in createDefault. toJson writes them back under the same keys, so parsing that output
 * restores both values.
 */
package remote.config;

import util.JsonObject;
import util.JsonUtils;

public final class GdprSettings implements GdprSettingsView
{
	public static GdprSettingsView createDefault() { return new GdprSettings(); }

	public static GdprSettingsView fromJson( final JsonObject object )
	{
		// Absent keys yield false, matching the no-argument constructor.
		final boolean gdprEnabled = object.getBoolean( "gdpr_enabled", Boolean.FALSE );
		final boolean gdprApplies = object.getBoolean( "gdpr_applies", Boolean.FALSE );
		return new GdprSettings( gdprEnabled, gdprApplies );
	}

	private final boolean gdprEnabled;
	private final boolean gdprApplies;

	private GdprSettings( final boolean gdprEnabled, final boolean gdprApplies )
	{
		this.gdprEnabled = gdprEnabled;
		this.gdprApplies = gdprApplies;
	}

	private GdprSettings() { this( false, false ); }

	@Override
	public boolean isGdprApplies() { return this.gdprApplies; }

	@Override
	public boolean isGdprEnabled() { return this.gdprEnabled; }

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();
		object.putBoolean( "gdpr_enabled", this.gdprEnabled );
		object.putBoolean( "gdpr_applies", this.gdprApplies );
		return object;
	}
}
