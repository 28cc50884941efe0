package com.telnodor.Vacuum;

import android.content.Context;

/**
 * The billing public key, read from the string resource "billing_public_key". No key ships with
 * these sources, so this gives null until one is added.
 */
public final class LicenseKeyProvider {
    public static String getPublicKey(Context context) {
        int id = context.getResources().getIdentifier("billing_public_key", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
