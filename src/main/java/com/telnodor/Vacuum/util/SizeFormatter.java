package com.telnodor.Vacuum.util;

import java.util.Locale;

/**
 * Formats a byte count for display, e.g. 512 as "512 B" and 1536 as "1.5 KB".
 */
public final class SizeFormatter {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    public static String format(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
