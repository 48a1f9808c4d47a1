/*
 * Declares read access to the resend identifier, the updates flag and the JSON form.
 */
package remote.config;

import json.JsonObject;

public interface ResendSettings {

    String getResendId();

    boolean isUpdatesEnabled();

    JsonObject toJson();

}
