/*
 * Keeps a resend identifier and an updates flag. fromJson reads them from "resend_id" and
 * "updates_enabled", with an empty string and true as fallbacks, the same values defaults() uses,
 * and toJson writes both keys back.
 */
package remote.config;

import json.JsonObject;
import json.JsonUtils;

public final class ResendConfig
        implements ResendSettings {

    private final String resendId;

    private final boolean updatesEnabled;

    public static ResendSettings defaults() {

        return new ResendConfig();

    }

    public static ResendSettings fromJson(final JsonObject json) {

        final String resendId = json.getString("resend_id", "");

        // Passes Boolean.TRUE as the fallback, so updates stay on unless the JSON sets the key to
        // false.
        final boolean updatesEnabled = json.getBoolean("updates_enabled", Boolean.TRUE);

        return new ResendConfig(resendId, updatesEnabled);

    }

    @Override
    public String getResendId() {

        return resendId;

    }

    @Override
    public boolean isUpdatesEnabled() {

        return updatesEnabled;

    }

    @Override
    public JsonObject toJson() {

        final JsonObject json = JsonUtils.newObject();
        {

            json.setString("resend_id", resendId);

            json.setBoolean("updates_enabled", updatesEnabled);

        }
        return json;

    }

    private ResendConfig() {

        this.resendId = "";

        this.updatesEnabled = true;

    }

    private ResendConfig(String resendId, boolean updatesEnabled) {

        this.resendId = resendId;

        this.updatesEnabled = updatesEnabled;

    }

}
