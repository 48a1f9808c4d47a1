/*
 * Names a delay policy type that adds nothing to the scheduler's base policy.
 */
package app.delay;

import scheduler.BasePolicy;

public interface DelayPolicy extends BasePolicy {
}
