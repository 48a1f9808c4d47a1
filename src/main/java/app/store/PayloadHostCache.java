/*
 * Caches host status records in memory and mirrors them to storage under one JSON key. loadState
 * replaces the list from storage. putHost replaces the entry with the same host name or appends
 * one, and getHost returns a match or creates and stores a new entry. Every write sorts by
 * descending max time and keeps at most 100 entries, dropping those with the lowest max times.
 */
package app.store;

import app.payload.HostStatus;
import app.payload.HostStatusInfo;
import app.storage.Storage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayloadHostCache extends LifecycleBase implements PayloadHostStore {

    public List<HostStatusInfo> hosts = new ArrayList<>();

    PayloadHostCache(Storage storage) {
        super(storage);
    }

    // Orders hosts by descending max time.
    private static int compareByAge(HostStatusInfo left, HostStatusInfo right) {
        if (left.getMaxTimeMillis() == right.getMaxTimeMillis()) {
            return 0;
        }
        // Example: max times 500 and 200 give -1, so the 500 entry sorts first. Equal times return
        // 0 and keep their order, because the sort is stable.
        return left.getMaxTimeMillis() >= right.getMaxTimeMillis() ? -1 : 1;
    }

    private void persistHosts() {
        Collections.sort(this.hosts, (a, b) -> compareByAge(a, b));
        while (this.hosts.size() > 100) {
            this.hosts.remove(this.hosts.size() - 1);
        }
        storage.setJson("networking.payload_hosts", HostStatus.listToJson(this.hosts));
    }

    @Override
    public synchronized HostStatusInfo getHost(String host) {
        for (HostStatusInfo item : this.hosts) {
            if (item.getHost().equals(host)) {
                return item;
            }
        }
        HostStatusInfo created = HostStatus.create(host, 0L, 0L);
        putHost(created);
        persistHosts();
        return created;
    }

    @Override
    protected synchronized void loadState() {
        this.hosts = HostStatus.listFromJson(storage.getJson("networking.payload_hosts", true));
    }

    @Override
    public synchronized void putHost(HostStatusInfo host) {
        for (int i = 0; i < this.hosts.size(); i++) {
            if (this.hosts.get(i).getHost().equals(host.getHost())) {
                this.hosts.set(i, host);
                persistHosts();
                return;
            }
        }
        this.hosts.add(host);
        persistHosts();
    }
}
