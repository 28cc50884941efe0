package com.telnodor.Vacuum.service;

import java.util.Comparator;
import javax.jmdns.ServiceInfo;

/**
 * Orders by getQualifiedName(), the same key DiscoveryRegistry uses to match entries.
 */
public final class ServiceComparator implements Comparator<ServiceInfo> {
    @Override
    public final int compare(ServiceInfo first, ServiceInfo second) {
        return first.getQualifiedName().compareTo(second.getQualifiedName());
    }
}
