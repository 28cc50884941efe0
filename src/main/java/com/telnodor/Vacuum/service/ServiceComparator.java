package com.telnodor.Vacuum.service;

import java.util.Comparator;

/**
 * Orders by d(), the same key DiscoveryRegistry uses to match entries.
 */
public final class ServiceComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        b.a.g first = (b.a.g) lhs;
        b.a.g second = (b.a.g) rhs;
        return first.d().compareTo(second.d());
    }
}
