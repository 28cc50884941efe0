package com.telnodor.Vacuum.service;

import java.util.Comparator;
import javax.jmdns.ServiceInfo;

/**
 * Orders by getQualifiedName(), the same key DiscoveryRegistry uses to match entries.
 */
public final class ServiceComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        ServiceInfo first = (ServiceInfo) lhs;
        ServiceInfo second = (ServiceInfo) rhs;
        return first.getQualifiedName().compareTo(second.getQualifiedName());
    }
}
