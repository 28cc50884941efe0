/*
 * Shared store for the peers found over mDNS. ShareServer's refresh replaces the whole list
 * through setServices, ServiceDiscoveryListener adds and removes single peers, and readers take
 * array snapshots. Each change posts a DiscoveryEvent on the default EventBus so that subscribers
 * can read getServices() again.
 */
package com.telnodor.Vacuum.service;

import com.telnodor.Vacuum.service.events.DiscoveryEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import de.greenrobot.event.EventBus;
import javax.jmdns.ServiceInfo;

/**
 * Process-wide list of discovered peers, kept sorted by getQualifiedName(). Every method locks the single
 * instance.
 */
public final class DiscoveryRegistry {
    private static DiscoveryRegistry instance = new DiscoveryRegistry();

    private ArrayList<ServiceInfo> services;

    private DiscoveryRegistry() {
        services = new ArrayList<ServiceInfo>();
    }

    public static DiscoveryRegistry getInstance() {
        return instance;
    }

    /**
     * Returns a new array, or null rather than an empty array when no peer is known, so callers
     * must check for null.
     */
    public final synchronized ServiceInfo[] getServices() {
        ServiceInfo[] list = null;
        if (services.size() != 0) {
            list = new ServiceInfo[services.size()];
            list = services.toArray(list);
        }
        return list;
    }

    /**
     * Clears and refills from the given list, so an empty list empties the registry, and listeners
     * are notified even then.
     */
    protected final synchronized void setServices(ArrayList<ServiceInfo> list) {
        services.clear();

        if (list.size() > 0) {
            services.addAll(list);
            Collections.sort(services, new ServiceComparator());
        }

        notifyChanged();
    }

    protected final synchronized void addService(ServiceInfo service) {
        boolean exists = false;

        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                // A peer with the same getQualifiedName() replaces the old entry in place, so the list stays
                // sorted without sorting again.
                if (services.get(i).getQualifiedName().equals(service.getQualifiedName())) {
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
     * Matches by qualified name rather than by equals(), and notifies only when an entry was
     * actually removed.
     */
    protected final synchronized void removeService(ServiceInfo service) {
        if (services.size() == 0) return;

        for (Iterator<ServiceInfo> iterator = services.iterator(); iterator.hasNext(); ) {
            ServiceInfo serviceInfo = iterator.next();
            if (serviceInfo.getQualifiedName().equals(service.getQualifiedName())) {
                iterator.remove();
                notifyChanged();
                break;
            }
        }
    }

    /**
     * Skips posting when no subscriber for DiscoveryEvent is registered; otherwise it posts the
     * object returned by DiscoveryEvent.getInstance().
     */
    private static void notifyChanged() {
        if (EventBus.getDefault().hasSubscriberForEvent(DiscoveryEvent.class)) {
            EventBus.getDefault().post(DiscoveryEvent.getInstance());
        }
    }
}
