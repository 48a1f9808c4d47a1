package app.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

import l5.f_2;

/**
 * Defines consent payload aspects.
 */
public final class ConsentPayload
		implements Consent {

	private static final m5.a_2 logger = k6.a_2.b()
										  .b("Base", "PayloadConsent");

	private final boolean required;

	private final ConsentState state;

	private final long stateTime;

	/**
	 * Creates a new payload consent object.
	 *
	 * @param applies   True if the states should be populated, otherwise null is returned.
	 * @param required  True if the rule requires the action, otherwise false.
	 * @param state     The current state of the consent.
	 * @param stateTime The time of the consent state.
	 * @return The consent object to assign.
	 */
	@Nullable
	public static Consent create(final boolean applies,
								 final boolean required,
								 @NonNull final ConsentState state,
								 final long stateTime) {
		if (!applies) {
			return null;
		}

		return new ConsentPayload(required, state, stateTime);
	}

	@Nullable
	public static Consent fromJson(@Nullable final f_2 obj) {
		if (obj == null) {
			return null;
		}

		final boolean required = obj.g("applies", false);
		final ConsentState state = ConsentState.b(obj.k("state", ""));
		final long stateTime = obj.i("state_time", 0L);
		return new ConsentPayload(required, state, stateTime);
	}

	@Nullable
	public static Consent merge(@Nullable final Consent existingOnDisk,
								@Nullable final Consent newOnDisk) {
		// Do not overwrite with a null
		if (newOnDisk == null) {
			return existingOnDisk;
		}

		// Overwrite with new if old is null
		if (existingOnDisk == null) {
			logger.k("Consent updated unknown to known");
			return newOnDisk;
		}

		// Overwrite with new if new is answered and old is not
		if (newOnDisk.isAnswered() && !existingOnDisk.isAnswered()) {
			logger.k("Consent updated not answered to answered");
			return newOnDisk;
		}

		// Overwrite with new if old is required, new is not required and old is not answered
		if (existingOnDisk.isRequired() && !newOnDisk.isRequired() && !existingOnDisk.isAnswered()) {
			logger.k("Consent updated not applies to not applies");
			return newOnDisk;
		}

		return existingOnDisk;
	}

	@NonNull
	@Override
	public f_2 getJson() {
		final f_2 json = l5.e_2.B();

		json.j("required", required);

		if (state == ConsentState.GRANTED) {
			json.a("time", y5.m_2.d(stateTime));
		}

		return json;
	}

	@Override
	public boolean isAllowed() {
		return this.state == ConsentState.GRANTED || this.state == ConsentState.NOT_ANSWERED || !this.required;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public boolean isAnswered() {
		return state != ConsentState.NOT_ANSWERED;
	}

	@NonNull
	@Override
	public f_2 toJson() {
		final f_2 json = l5.e_2.B();
		json.j("applies", required);
		json.d("state", state.key);
		json.a("state_time", stateTime);
		return json;
	}

	private ConsentPayload(final boolean required,
						   @NonNull final ConsentState state,
						   final long stateTime) {
		this.required = required;
		this.state = state;
		this.stateTime = stateTime;
	}
}
