// Stand-in for the Play Billing service's client (a store not rebuilt here). Its store's catalogue
// is catalogue.tsv beside it; product queries answer the requested ids found there. It answers
// unpaid: launchBillingFlow returns OK and the purchase listener then gets USER_CANCELED, and the
// store's owned purchases stay empty. Connecting succeeds at once; callbacks come on the caller's
// thread, the purchase listener's on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static List<ProductDetails> catalogue;
    /** The purchases the store's user owns. */
    static final List<Purchase> owned = new ArrayList<>();

    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The params are ignored and build checks nothing, whereas the library's build throws when no
     * purchases listener is set or pending purchases are not enabled.
     */
    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /**
     * Here setup finishes at once on the caller's thread and onBillingServiceDisconnected is never
     * called, while the library binds to the Play Store service asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature is reported as supported, whatever the device's Play Store can do.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = find(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(ok(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                ProductDetails details = find(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    purchases.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(ok(), purchases);
    }

    /**
     * No purchase screen is shown and the parameters are ignored: each call ends in USER_CANCELED
     * with a null purchase list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = ownedByToken(params.purchaseToken, false);
        if (purchase != null) {
            purchase.acknowledge();
        }
        responseListener.onAcknowledgePurchaseResponse(purchase != null ? ok() : notOwned());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = ownedByToken(params.purchaseToken, true);
        responseListener.onConsumeResponse(purchase != null ? ok() : notOwned(), params.purchaseToken);
    }

    private static Purchase ownedByToken(String token, boolean remove) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    if (remove) {
                        owned.remove(purchase);
                    }
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    private static synchronized ProductDetails find(String productId) {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    BillingClient.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.startsWith("#") && !line.isBlank()) {
                        catalogue.add(new ProductDetails(line.split("\t", -1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ProductDetails details : catalogue) {
            if (details.getProductId().equals(productId)) {
                return details;
            }
        }
        return null;
    }
}
