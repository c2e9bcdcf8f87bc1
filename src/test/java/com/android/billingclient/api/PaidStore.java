/*
 * Lets tests seed, query and empty the owned-purchase list kept in BillingClient.owned, parsing
 * each purchase from its JSON text.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Test-only: puts paid purchases into the billing stand-in's store, which never sells one itself. */
public class PaidStore {
    public static void own(String purchaseJson) throws JSONException {
        // Every access locks the list itself, so seeding from the test thread does not interleave
        // with other code holding the same monitor.
        synchronized (BillingClient.owned) {
            BillingClient.owned.add(new Purchase(new JSONObject(purchaseJson)));
        }
    }

    public static boolean owns(String productId) {
        synchronized (BillingClient.owned) {
            // True when any owned purchase lists the product id among its products.
            return BillingClient.owned.stream().anyMatch(p -> p.getProducts().contains(productId));
        }
    }

    public static void clear() {
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}
