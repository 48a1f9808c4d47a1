/*
 * Holds a deferred prefetch result parsed from JSON: a match flag that defaults to false, plus an
 * optional detail string and an optional deeplink object. There is no default factory, so an
 * instance exists only when the enclosing config carried the object.
 */
package remote.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.JsonObject;
import util.JsonUtils;

public final class DeferredPrefetchConfig implements DeferredPrefetchConfigView
{
	@NonNull
	public static DeferredPrefetchConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean match = object.getBoolean( "match", Boolean.FALSE );
		@Nullable final String detail = object.getString( "detail", null );
		@Nullable final JsonObject deeplink = object.getObject( "deeplink", false );

		return new DeferredPrefetchConfig( match, detail, deeplink );
	}

	private final boolean match;
	@Nullable
	private final String detail;
	@Nullable
	private final JsonObject deeplink;

	private DeferredPrefetchConfig( final boolean match, @Nullable final String detail, @Nullable final JsonObject deeplink )
	{
		this.match = match;
		this.detail = detail;
		this.deeplink = deeplink;
	}

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "match", this.match );

		// A null detail or deeplink is left out of the output, so a key missing on input stays
		// missing after a round trip.
		if( this.detail != null )
		{
			object.putString( "detail", this.detail );
		}

		if( this.deeplink != null )
		{
			object.putObject( "deeplink", this.deeplink );
		}

		return object;
	}
}
