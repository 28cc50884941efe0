package com.telnodor.Vacuum;

import java.util.Comparator;

/**
 * Orders trusted devices by name, ignoring case.
 */
public final class TrustedDeviceComparator implements Comparator<TrustedDevice> {
    @Override
    public final int compare(TrustedDevice lhs, TrustedDevice rhs) {
        String left = lhs.deviceName == null ? "" : lhs.deviceName;
        String right = rhs.deviceName == null ? "" : rhs.deviceName;
        return left.compareToIgnoreCase(right);
    }
}
