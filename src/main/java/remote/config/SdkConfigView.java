/*
 * Read view of the SDK config exposing ten of its sections and the JSON form; the Huawei, Samsung
 * and meta referrer sections are reachable only through toJson.
 */
package remote.config;

import androidx.annotation.NonNull;

import util.JsonObject;

public interface SdkConfigView
{
	@NonNull
	ConsentSettings getPrivacy();

	@NonNull
	AttributionConfigView getAttribution();

	@NonNull
	InstallReferrerConfigView getInstallReferrer();

	@NonNull
	ResendSettings getInstall();

	@NonNull
	InitConfigView getInitConfig();

	@NonNull
	StalenessSettings getIpAlternate();

	@NonNull
	GeneralConfigView getGeneral();

	@NonNull
	DeferredDeeplinkConfigView getDeeplinks();

	@NonNull
	SessionConfigView getSessions();

	@NonNull
	TrackingSettings getNetworking();

	JsonObject toJson();
}
