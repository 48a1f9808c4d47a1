/*
 * Looks up and saves host status records keyed by host name.
 */
package app.store;

import app.payload.HostStatusInfo;

public interface PayloadHostStore extends Lifecycle {

    HostStatusInfo getHost(String host);

    void putHost(HostStatusInfo status);
}
