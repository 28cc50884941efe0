/*
 * Stand-in for the in-app billing helper library, which no registry serves: the outcome of a
 * billing call, a response code and its message.
 */
package com.inapp.billing.iab.util;

public final class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ": "
                + BillingHelper.getResponseDesc(response) + ")";
    }
}
