/*
 * Holds the whole remote SDK config as thirteen sections. Each section is parsed by its own
 * fromJson from one key and written back by toJson under that same key. ConfigFetchJob builds an
 * instance from each response with fromJson, stores it in the profile, and keeps the previous one
 * to compare the privacy, install and general sections. createDefault instead assembles each
 * section's own default.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;
import util.JsonUtils;

public final class SdkConfig implements SdkConfigView
{
	public static SdkConfigView createDefault() { return new SdkConfig(); }

	public static SdkConfigView fromJson( @NonNull final JsonObject object )
	{
		// Every section is read with getObject(key, true) and passed straight to a fromJson that
		// takes a non-null object. DeferredDeeplinkConfig, by contrast, reads its optional
		// prefetch with false and null-checks it.
		final AttributionConfigView attribution = AttributionConfig.fromJson( object.getObject( "attribution", true ) );
		// The "config" key holds the init section that supplies the staleness window.
		final InitConfigView config = InitConfig.fromJson( object.getObject( "config", true ) );
		final DeferredDeeplinkConfigView deeplinks = DeferredDeeplinkConfig.fromJson( object.getObject( "deeplinks", true ) );
		final GeneralConfigView general = GeneralConfig.fromJson( object.getObject( "general", true ) );
		// Three sections, huawei_referrer, samsung_referrer and meta_referrer, have no getter in
		// SdkConfigView; they are kept so toJson can write them back.
		final HuaweiReferrerConfigView huaweiReferrer = HuaweiReferrerConfig.fromJson( object.getObject( "huawei_referrer", true ) );
		// Some keys and types have different names: install maps to ResendConfig, networking to
		// TrackingConfig, privacy to ConsentConfig, meta_referrer to SourcesConfig and
		// ip_alternate to StalenessConfig.
		final ResendSettings install = ResendConfig.fromJson( object.getObject( "install", true ) );
		final InstallReferrerConfigView installReferrer = InstallReferrerConfig.fromJson( object.getObject( "install_referrer", true ) );
		final TrackingSettings networking = TrackingConfig.fromJson( object.getObject( "networking", true ) );
		final ConsentSettings privacy = ConsentConfig.fromJson( object.getObject( "privacy", true ) );
		final SamsungReferrerConfigView samsungReferrer = SamsungReferrerConfig.fromJson( object.getObject( "samsung_referrer", true ) );
		final SessionConfigView sessions = SessionConfig.fromJson( object.getObject( "sessions", true ) );
		final SourcesSettings metaReferrer = SourcesConfig.fromJson( object.getObject( "meta_referrer", true ) );
		final StalenessSettings ipAlternate = StalenessConfig.fromJson( object.getObject( "ip_alternate", true ) );

		return new SdkConfig( attribution,
		                      config,
		                      deeplinks,
		                      general,
		                      huaweiReferrer,
		                      install,
		                      installReferrer,
		                      networking,
		                      privacy,
		                      samsungReferrer,
		                      sessions,
		                      metaReferrer,
		                      ipAlternate );
	}

	private final AttributionConfigView attribution;
	private final InitConfigView config;
	private final DeferredDeeplinkConfigView deeplinks;
	private final GeneralConfigView general;
	private final HuaweiReferrerConfigView huaweiReferrer;
	private final ResendSettings install;
	private final InstallReferrerConfigView installReferrer;
	private final TrackingSettings networking;
	private final ConsentSettings privacy;
	private final SamsungReferrerConfigView samsungReferrer;
	private final SessionConfigView sessions;
	private final SourcesSettings metaReferrer;
	private final StalenessSettings ipAlternate;

	/**
	 * All thirteen parameters are marked non-null. toJson calls toJson on each field, so a null
	 * section fails only when the config is serialized.
	 */
	public SdkConfig( @NonNull final AttributionConfigView attribution,
	                  @NonNull final InitConfigView config,
	                  @NonNull final DeferredDeeplinkConfigView deeplinks,
	                  @NonNull final GeneralConfigView general,
	                  @NonNull final HuaweiReferrerConfigView huaweiReferrer,
	                  @NonNull final ResendSettings install,
	                  @NonNull final InstallReferrerConfigView installReferrer,
	                  @NonNull final TrackingSettings networking,
	                  @NonNull final ConsentSettings privacy,
	                  @NonNull final SamsungReferrerConfigView samsungReferrer,
	                  @NonNull final SessionConfigView sessions,
	                  @NonNull final SourcesSettings metaReferrer,
	                  @NonNull final StalenessSettings ipAlternate )
	{
		this.attribution = attribution;
		this.config = config;
		this.deeplinks = deeplinks;
		this.general = general;
		this.huaweiReferrer = huaweiReferrer;
		this.install = install;
		this.installReferrer = installReferrer;
		this.networking = networking;
		this.privacy = privacy;
		this.samsungReferrer = samsungReferrer;
		this.sessions = sessions;
		this.metaReferrer = metaReferrer;
		this.ipAlternate = ipAlternate;
	}

	/**
	 * Each section comes from its own default factory: createDefault for the config classes and
	 * defaults() for the settings types.
	 */
	private SdkConfig()
	{
		this( AttributionConfig.createDefault(),
		      InitConfig.createDefault(),
		      DeferredDeeplinkConfig.createDefault(),
		      GeneralConfig.createDefault(),
		      HuaweiReferrerConfig.createDefault(),
		      ResendConfig.defaults(),
		      InstallReferrerConfig.createDefault(),
		      TrackingConfig.defaults(),
		      ConsentConfig.defaults(),
		      SamsungReferrerConfig.createDefault(),
		      SessionConfig.createDefault(),
		      SourcesConfig.defaults(),
		      StalenessConfig.defaults() );
	}


	@Override
	@NonNull
	public ConsentSettings getPrivacy() { return this.privacy; }

	@NonNull
	@Override
	public AttributionConfigView getAttribution() { return this.attribution; }

	@NonNull
	@Override
	public InstallReferrerConfigView getInstallReferrer() { return this.installReferrer; }

	@NonNull
	@Override
	public ResendSettings getInstall() { return this.install; }

	/**
	 * Backed by the JSON key "config"; ConfigFetchJob reads its staleness to decide whether a
	 * fetch is due.
	 */
	@NonNull
	@Override
	public InitConfigView getInitConfig() { return this.config; }

	@NonNull
	@Override
	public StalenessSettings getIpAlternate() { return this.ipAlternate; }

	@NonNull
	@Override
	public GeneralConfigView getGeneral() { return this.general; }

	@NonNull
	@Override
	public DeferredDeeplinkConfigView getDeeplinks() { return this.deeplinks; }

	@NonNull
	@Override
	public SessionConfigView getSessions() { return this.sessions; }

	@NonNull
	@Override
	public TrackingSettings getNetworking() { return this.networking; }

	/**
	 * Writes the same thirteen keys fromJson reads, so the output can be parsed back into an
	 * equivalent config, as far as each section's own toJson mirrors its fromJson.
	 */
	@Override
	public JsonObject toJson()
	{
		final JsonObject object = JsonUtils.create();
		object.putObject( "attribution", this.attribution.toJson() );
		object.putObject( "config", this.config.toJson() );
		object.putObject( "deeplinks", this.deeplinks.toJson() );
		object.putObject( "general", this.general.toJson() );
		object.putObject( "huawei_referrer", this.huaweiReferrer.toJson() );
		object.putObject( "install", this.install.toJson() );
		object.putObject( "install_referrer", this.installReferrer.toJson() );
		object.putObject( "networking", this.networking.toJson() );
		object.putObject( "privacy", this.privacy.toJson() );
		object.putObject( "samsung_referrer", this.samsungReferrer.toJson() );
		object.putObject( "sessions", this.sessions.toJson() );
		object.putObject( "meta_referrer", this.metaReferrer.toJson() );
		object.putObject( "ip_alternate", this.ipAlternate.toJson() );

		return object;
	}
}
