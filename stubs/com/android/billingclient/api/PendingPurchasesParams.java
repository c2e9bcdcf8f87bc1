// Stand-in for the Play Billing service's PendingPurchasesParams (its own builder): the stand-in
// store makes no pending purchases, so the choices change nothing.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams enablePrepaidPlans() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
