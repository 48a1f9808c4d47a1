/*
 * Holds the deferred deeplink section: whether deferred links are allowed, minimum and maximum
 * timeouts, and an optional prefetch result. fromJson and toJson use the same keys. The view
 * exposes only the prefetch, so the other values are carried for serialization.
 */
package remote.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.JsonObject;
import util.JsonUtils;

public final class DeferredDeeplinkConfig implements DeferredDeeplinkConfigView
{
	public static DeferredDeeplinkConfigView createDefault() { return new DeferredDeeplinkConfig(); }

	public static DeferredDeeplinkConfigView fromJson( @NonNull final JsonObject object )
	{
		final boolean allowDeferred = object.getBoolean( "allow_deferred", Boolean.TRUE );
		final double timeoutMinimum = object.getDouble( "timeout_minimum", 0.25 );
		final double timeoutMaximum = object.getDouble( "timeout_maximum", 30.0 );
		// The prefetch object is optional: when deferred_prefetch is absent it stays null, toJson
		// then omits the key, and a round trip keeps it absent.
		final JsonObject deferredPrefetchObj = object.getObject( "deferred_prefetch", false );
		final DeferredPrefetchConfigView deferredPrefetch = ( deferredPrefetchObj != null ) ? DeferredPrefetchConfig.fromJson( deferredPrefetchObj ) : null;
		return new DeferredDeeplinkConfig( allowDeferred, timeoutMinimum, timeoutMaximum, deferredPrefetch );
	}

	private final boolean allowDeferred;
	private final double timeoutMinimum;
	private final double timeoutMaximum;
	@Nullable
	private final DeferredPrefetchConfigView deferredPrefetch;

	private DeferredDeeplinkConfig( final boolean allowDeferred,
	                                final double timeoutMinimum,
	                                final double timeoutMaximum,
	                                @Nullable final DeferredPrefetchConfigView deferredPrefetch )
	{
		this.allowDeferred = allowDeferred;
		this.timeoutMinimum = timeoutMinimum;
		this.timeoutMaximum = timeoutMaximum;
		this.deferredPrefetch = deferredPrefetch;
	}

	/**
	 * Uses the same fallbacks as fromJson: deferred allowed, timeouts of 0.25 and 30.0, and no
	 * prefetch.
	 */
	private DeferredDeeplinkConfig()
	{
		this( true,
		      0.25,
		      30.0,
		      null );
	}

	@Nullable
	@Override
	public DeferredPrefetchConfigView getDeferredPrefetch()
	{
		// Null when the parsed object carried no deferred_prefetch, and always null after
		// createDefault.
		return this.deferredPrefetch;
	}

	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();

		object.putBoolean( "allow_deferred", this.allowDeferred );
		object.putDouble( "timeout_minimum", this.timeoutMinimum );
		object.putDouble( "timeout_maximum", this.timeoutMaximum );

		if( this.deferredPrefetch != null )
		{
			object.putObject( "deferred_prefetch", this.deferredPrefetch.toJson() );
		}

		return object;
	}
}
