/*
 * Declares consent queries for allowed, required and answered status, plus two JSON forms.
 */
package app.payload;

import androidx.annotation.NonNull;

public interface Consent {
	boolean isAllowed();

	boolean isRequired();

	boolean isAnswered();

	@NonNull l5.f_2 getJson();

	@NonNull l5.f_2 toJson();
}
