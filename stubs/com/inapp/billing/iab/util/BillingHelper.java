/*
 * Stand-in for the in-app billing helper library, which no registry serves. It talks to the
 * BillingService stand-in; answers reach the listeners on the main thread, as the library's do.
 */
package com.inapp.billing.iab.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Fakes the billing helper. The public key is ignored, and startSetup always reports code 0 on the
 * main looper. queryInventoryAsync snapshots BillingService's owned list, then on the main looper
 * clears the single async-operation flag and reports the snapshot unless dispose ran meanwhile. A
 * second query started before that post runs throws IllegalStateException.
 */
public final class BillingHelper {
    private static final String TAG = "BillingHelper";

    public boolean subscriptionsSupported;
    public BillingService billingService;
    public String packageName;
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    public BillingHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    public void enableDebugLogging() {
        debugLogging = true;
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        billingService = new BillingService();
        setupDone = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryQueryListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final PurchaseInventory inventory = new PurchaseInventory(billingService.getPurchases());
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed) {
                    listener.onInventoryQueryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /** No buy intent is ever granted, so no result of this helper's request comes back. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
        billingService = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("BillingHelper is not set up. Can't perform operation: " + operation);
        }
    }

    public void flagStartAsync(String operation) {
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    public void flagEndAsync() {
        asyncOperation = null;
    }

    public int getResponseCodeFromBundle(Bundle bundle) {
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 7: return "Item Already Owned";
            default: return "Error " + code;
        }
    }

    public void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public void logError(String message) {
        Log.e(TAG, "In-app billing error: " + message);
    }
}
