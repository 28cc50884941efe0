package com.telnodor.Vacuum.service;

import com.telnodor.Vacuum.service.events.DiscoveryEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Process-wide list of discovered peers, kept sorted by d(). Every method locks the single
 * instance.
 */
public final class DiscoveryRegistry {
    private static DiscoveryRegistry instance = new DiscoveryRegistry();

    private ArrayList<b.a.g> services;

    private DiscoveryRegistry() {
        services = new ArrayList<b.a.g>();
    }

    public static DiscoveryRegistry getInstance() {
        return instance;
    }

    /**
     * Returns null rather than an empty array when nothing is registered.
     */
    public final synchronized b.a.g[] getServices() {
        b.a.g[] list = null;
        if (services.size() != 0) {
            list = new b.a.g[services.size()];
            list = services.toArray(list);
        }
        return list;
    }

    /**
     * Replaces the whole list. Listeners are notified even when the new list is empty.
     */
    protected final synchronized void setServices(ArrayList<b.a.g> list) {
        services.clear();

        if (list.size() > 0) {
            services.addAll(list);
            Collections.sort(services, new ServiceComparator());
        }

        notifyChanged();
    }

    protected final synchronized void addService(b.a.g service) {
        boolean exists = false;

        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                // A peer with the same d() replaces the old entry in place, so the list stays
                // sorted without sorting again.
                if (services.get(i).d().equals(service.d())) {
                    services.set(i, service);
                    exists = true;
                    break;
                }
            }
        }

        if (!exists) {
            services.add(service);
            Collections.sort(services, new ServiceComparator());
        }

        notifyChanged();
    }

    /**
     * Notifies only when an entry was actually removed.
     */
    protected final synchronized void removeService(b.a.g service) {
        if (services.size() == 0) return;

        for (Iterator<b.a.g> iterator = services.iterator(); iterator.hasNext(); ) {
            b.a.g serviceInfo = iterator.next();
            if (serviceInfo.d().equals(service.d())) {
                iterator.remove();
                notifyChanged();
                break;
            }
        }
    }

    private static void notifyChanged() {
        if (a.a.a.c.a().a(DiscoveryEvent.class)) {
            a.a.a.c.a().c(DiscoveryEvent.getInstance());
        }
    }
}
