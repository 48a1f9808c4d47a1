/*
 * Exposes the current consent state and its time, with no setters.
 */
package app.store;

import com.kochava.measurement.base.privacy.consent.internal.ConsentState;

public interface ConsentProvider extends Lifecycle {

    ConsentState getConsentState();

    long getConsentTime();
}
