/*
 * Connects the game's script layer to Google Play Billing. Every exchange runs through
 * JsbBridgeWrapper events with JSON payloads. initializeBillingClient builds the BillingClient,
 * registers the script listeners and connects. A successful connection loads product details into
 * two maps, keyed by the IDs the script sends in "requestProductIds". purchaseProduct looks a
 * product up in those maps and launches the billing flow. The outcome then arrives in
 * purchasesUpdatedListener, passes through handlePurchase (acknowledge for subscriptions, consume
 * for one-time products) and reaches the script as a "purchaseResult" event. The ID lists, detail
 * maps, isSubscriptionSupported and tempProductId are shared by all of these callbacks, so
 * initializeBillingClient must run before any other public method.
 */
package com.cocos.game.sdks.GoogleSdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one BillingClient and the catalogue fetched through it. All results go back to
 * script as events named "productDetails", "purchaseResult", "activeSubscriptions",
 * "googleConnectionResult" or "productIdsReceived".
 */
public class GoogleBilling {
    private static final String TAG = "GoogleBilling";
    /**
     * Limits retries after a service disconnect. The counter is reset to 0 only by a successful
     * setup, so a fourth disconnect in a row with no successful setup in between only logs an
     * error.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * Fixed wait before each retry: 5000 ms, or 5 seconds, with no growth between attempts.
     */
    private static final long RECONNECT_DELAY_MS = 5000;

    private BillingClient billingClient;
    /**
     * Filled only by the INAPP detail queries and never cleared. Entries are overwritten by
     * product ID, and IDs that later drop out of the list keep their old details.
     */
    private Map<String, ProductDetails> inAppProductDetailsMap = new HashMap<>();
    /**
     * Besides serving purchase lookups, presence in this map is how handlePurchase decides a
     * purchase is a subscription. A subscription whose details were not loaded is therefore
     * handled like a one-time product.
     */
    private Map<String, ProductDetails> subsProductDetailsMap = new HashMap<>();
    /**
     * Replaced as a whole by setSubscriptionProductIds. When empty, both subscription detail
     * queries return early without calling the store.
     */
    private List<String> subscriptionProductIds = new ArrayList<>();
    private List<String> inAppProductIds = new ArrayList<>();
    /**
     * Counts retries since the last successful setup. It is incremented before each retry is
     * scheduled.
     */
    private int reconnectAttempts = 0;
    /**
     * Set only inside onBillingSetupFinished, so it stays false until the first successful
     * connection. While false it blocks subscription purchases and subscription syncing.
     */
    private boolean isSubscriptionSupported = false;
    /**
     * The product ID of the most recent purchaseProduct call. It names the product in the failure
     * event when the listener receives no purchases to read an ID from.
     */
    private String tempProductId = null;
    /**
     * Created in the constructor so that it already exists when initializeBillingClient passes it
     * to the builder.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;

    public GoogleBilling() {
        // A response of OK together with a non-null list sends each purchase through
        // handlePurchase. Any other response code, or a null list, produces exactly one failure
        // event.
        this.purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                LogUtil.d(TAG, "购买失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                LogUtil.d(TAG, "购买失败00: " + (purchases != null));

                // The failure event has type "unknown" and errorCode 1. Example: a non-OK result
                // with a null list after buying "gem_pack" reports productId "gem_pack", taken
                // from tempProductId.
                sendPurchaseResultToTs(false, purchases != null && !purchases.isEmpty() ? purchases.get(0).getProducts().get(0) : tempProductId, "unknown", null,
                        1);
            }
        };
    }

    /**
     * Estimates expiry locally as purchase time plus one billing period; the store is not asked
     * for it. Example: purchase time T with period "P1W" gives T + 604,800,000 ms.
     */
    private long calculateExpiryTime(Purchase purchase, ProductDetails productDetails) {
        long purchaseTime = purchase.getPurchaseTime();
        long expiryTime = purchaseTime;

        if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null
                && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            // Only the first pricing phase of the first offer is read. This is the same offer
            // whose token purchaseProduct uses.
            String billingPeriod = productDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
            LogUtil.d(TAG, "==========" + "长度：" +   productDetails.getSubscriptionOfferDetails().size() +" ---- "  +  billingPeriod);
            long periodMillis = parseBillingPeriodToMillis(billingPeriod);
            expiryTime = purchaseTime + periodMillis;
        } else {
            LogUtil.w(TAG, "无法获取 " + purchase.getProducts().get(0) + " 的订阅周期，返回默认过期时间");
            // 30 days is 2,592,000,000 ms. That exceeds the int maximum of 2,147,483,647, so the
            // 30L literal is needed to keep the product in long arithmetic without overflow.
            expiryTime = purchaseTime + (30L * 24 * 60 * 60 * 1000);
        }

        return expiryTime;
    }

    /**
     * Echoes requestId so the script can match this reply to the request that asked for it.
     * isConnected is false both when the client was never built and when it is not ready.
     */
    private void checkGoogleConnection(String requestId) {
        boolean isConnected = billingClient != null && billingClient.isReady();

        try {
            JSONObject data = new JSONObject();
            data.put("requestId", requestId);
            data.put("isConnected", isConnected);
            String jsonData = data.toString();
            LogUtil.d(TAG, "向 TS 回传 Google 连接状态: " + jsonData);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("googleConnectionResult", jsonData);
        } catch (JSONException e) {
            LogUtil.e(TAG, "构造 Google 连接状态 JSON 失败: " + e.getMessage());
        }
    }

    /**
     * The product type comes from membership in subsProductDetailsMap. A PURCHASED subscription is
     * acknowledged if needed, and a PURCHASED one-time product is consumed; each reports success
     * only after its call succeeds. Failed acknowledge or consume calls report errorCode 3.
     * PENDING, unspecified and unknown states only log and send no event, so the script hears
     * about them only when the purchase is processed again later.
     */
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // Only the first product of a purchase is examined.
        String productId = purchase.getProducts().get(0);
        String productType = subsProductDetailsMap.containsKey(productId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    // An already acknowledged subscription skips the acknowledge call and reports
                    // success at once. Re-processing through checkPendingPurchases therefore sends
                    // repeated success events for the same purchase, and the script must tolerate
                    // duplicates.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        // The success event is sent from the acknowledge callback, not before it,
                        // so the script never treats an unconfirmed subscription as active.
                        billingClient.acknowledgePurchase(acknowledgeParams, ackResult -> {
                            if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                LogUtil.d(TAG, "购买确认成功: " + productId + "，商品已激活");
                                sendPurchaseResultToTs(true, productId, productType, purchase,
                                        ackResult.getResponseCode());
                            } else {
                                LogUtil.e(TAG, "确认购买失败: " + productId + ": " + ackResult.getDebugMessage());
                                sendPurchaseResultToTs(false, productId, productType, purchase,
                                        3);
                            }
                        });
                    } else {
                        LogUtil.d(TAG, "购买已确认: " + productId);
                        sendPurchaseResultToTs(true, productId, productType, purchase,
                                BillingClient.BillingResponseCode.OK);
                    }
                } else {
                    // Consuming makes the one-time product buyable again. The success event waits
                    // for the consume result.
                    billingClient.consumeAsync(ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), (consumeResult,
                            purchaseToken) -> {
                        if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.d(TAG, "消耗订单成功: " + productId + "，商品已激活");
                            sendPurchaseResultToTs(true, productId, productType, purchase,
                                    consumeResult.getResponseCode());
                        } else {
                            LogUtil.e(TAG, "消耗订单失败: " + productId + ": " + consumeResult.getDebugMessage() + "__"  + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            sendPurchaseResultToTs(false, productId, productType, purchase,
                                    3);
                        }
                    });
                }
                break;
            case Purchase.PurchaseState.PENDING:
                LogUtil.d(TAG, "购买待处理: " + productId + "，等待确认");
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                LogUtil.w(TAG, "购买状态未指定: " + productId + "，请检查支付状态");
                break;
            default:
                LogUtil.e(TAG, "未知购买状态: " + purchaseState + " for " + productId);
                break;
        }
    }

    /**
     * The retry is posted to the main looper after RECONNECT_DELAY_MS. When it fires, readiness is
     * checked again so a client that recovered meanwhile is not reconnected.
     */
    private void handleReconnect() {
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++;
            LogUtil.d(TAG, "尝试重连 (" + reconnectAttempts + "/" + MAX_RECONNECT_ATTEMPTS + ")...");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!billingClient.isReady()) {
                    connectToGooglePlay();
                } else {
                    LogUtil.d(TAG, "BillingClient 已重新连接");
                }
            }, RECONNECT_DELAY_MS);
        } else {
            LogUtil.e(TAG, "达到最大重连次数，请检查网络或 Google Play 服务");
        }
    }

    /**
     * Queries owned subscriptions and keeps only those that are PURCHASED and acknowledged. Each
     * gets an estimated expiry, and the list, possibly empty, is sent as "activeSubscriptions". If
     * the client is not ready or the query fails, no event is sent, so the script gets no reply. A
     * subscription whose acknowledgement is still in flight is left out.
     */
    public void checkActiveSubscriptions() {
        if (!billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查订阅");
            return;
        }

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                List<JSONObject> activeSubscriptions = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                        String productId = purchase.getProducts().get(0);
                        // The details may be missing if the subscription query has not finished.
                        // calculateExpiryTime then falls back to 30 days.
                        ProductDetails productDetails = subsProductDetailsMap.get(productId);
                        long expiryTime = calculateExpiryTime(purchase, productDetails);
                        try {
                            JSONObject subscription = new JSONObject();
                            subscription.put("productId", productId);
                            subscription.put("purchaseTime", purchase.getPurchaseTime());
                            subscription.put("isAutoRenewing", purchase.isAutoRenewing());
                            subscription.put("expiryTime", expiryTime);
                            activeSubscriptions.add(subscription);

                            LogUtil.d(TAG, "找到活跃订阅: " + productId + "  --------  " + purchase.getOriginalJson() );
                            LogUtil.d(TAG, purchase.getAccountIdentifiers().getObfuscatedAccountId() + " -------- " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "构造订阅 JSON 失败: " + e.getMessage());
                        }
                    }
                }

                // Runs even when nothing matched, so the script receives {"subscriptions":[]}
                // rather than silence on a successful query.
                try {
                    JSONObject data = new JSONObject();
                    data.put("subscriptions", new JSONArray(activeSubscriptions));
                    String jsonData = data.toString();
                    LogUtil.d(TAG, "========purchases:" + purchases.size());
                    LogUtil.d(TAG, "向 TS 回传活跃订阅: " + jsonData);
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("activeSubscriptions", jsonData);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "构造活跃订阅 JSON 失败: " + e.getMessage());
                }
            } else {
                LogUtil.d(TAG, "查询订阅失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Issues two independent queries, SUBS and INAPP, whose callbacks can arrive in either order.
     * Every returned purchase goes through handlePurchase, so unconsumed one-time purchases are
     * consumed and reported. This should run after subscription details are loaded, because
     * handlePurchase takes the type from subsProductDetailsMap.
     */
    public void checkPendingPurchases() {
        if (!billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未连接，无法检查待处理购买");
            return;
        }

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
    }

    /**
     * Needs initializeBillingClient to have built the client first. Setup results only fill the
     * detail maps and send nothing to script. A setup that returns an error code is only logged;
     * retries are scheduled only from onBillingServiceDisconnected.
     */
    public void connectToGooglePlay() {
        LogUtil.d(TAG, "准备连接google");
        if (billingClient == null) {
            LogUtil.e(TAG, "BillingClient 未初始化，请先调用 initializeBillingClient()");
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.d(TAG, "Billing 客户端连接成功");
                    // Resetting here gives each new run of disconnects a fresh budget of three
                    // retries.
                    reconnectAttempts = 0;
                    BillingResult subscriptionSupport = billingClient.isFeatureSupported(
                            BillingClient.FeatureType.SUBSCRIPTIONS);
                    // The cached flag is refreshed on every successful setup, so it tracks the
                    // device state as of the latest connection.
                    isSubscriptionSupported = subscriptionSupport.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (isSubscriptionSupported) {
                        LogUtil.d(TAG, "此设备支持订阅");
                        querySubscriptionProducts();
                    } else {
                        LogUtil.e(TAG, "此设备不支持订阅: " + subscriptionSupport.getDebugMessage());
                    }
                    LogUtil.d(TAG, "假设支持一次性商品，开始查询");
                    // One-time products are queried whether or not subscriptions are supported.
                    queryInAppProducts();
                } else {
                    LogUtil.d(TAG, "连接失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d(TAG, "Billing 服务断开连接");
                handleReconnect();
            }
        });
    }

    /**
     * Only ends the connection. The client field is kept, so isReady checks then fail, and the
     * script listeners stay registered.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            LogUtil.d(TAG, "BillingClient 连接已关闭");
        }
    }

    /**
     * Returns early without a client if no Activity is available, and every later public call then
     * finds the client null or not ready. Each call registers the script listeners again and
     * replaces the client.
     */
    public void initializeBillingClient() {
        Activity activity = SDKWrapper.shared().getActivity();
        if (activity == null) {
            LogUtil.e(TAG, "Activity 为空，无法初始化 BillingClient");
            return;
        }

        // Enabling pending purchases lets the store return purchases in PENDING state, which
        // handlePurchase only logs.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build();

        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        LogUtil.d(TAG, "BillingClient 初始化完成");

        setupJsbBridgeListener();
        connectToGooglePlay();
    }

    /**
     * Unlike the field of the same name cached at setup, this asks the client each time, and it
     * returns false whenever the client is missing or not ready.
     */
    public boolean isSubscriptionSupported() {
        if (billingClient == null || !billingClient.isReady()) {
            LogUtil.d(TAG, "BillingClient 未就绪，无法检查功能支持");
            return false;
        }

        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Reads durations in the "P<number><unit>" form. The number lies between the first and the
     * last character, and the unit is the last character. Months count as 30 days and years as
     * 365. Example: "P3M" gives 3 × 2,592,000,000 = 7,776,000,000 ms. Combined forms such as
     * "P1Y2M" fail to parse and fall back to 30 days.
     */
    private long parseBillingPeriodToMillis(String billingPeriod) {
        if (billingPeriod == null || billingPeriod.isEmpty()) {
            long defaultMillis = 30L * 24 * 60 * 60 * 1000;
            LogUtil.w(TAG, "计费周期为空，默认返回 30 天");
            return defaultMillis;
        }

        try {
            char unit = billingPeriod.charAt(billingPeriod.length() - 1);
            // Casting to long before multiplying keeps large values such as "P12M" from
            // overflowing int.
            int value = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));
            switch (unit) {
                case 'D':
                    return (long) value * 24 * 60 * 60 * 1000;
                case 'W':
                    return (long) value * 7 * 24 * 60 * 60 * 1000;
                case 'M':
                    return (long) value * 30 * 24 * 60 * 60 * 1000;
                case 'Y':
                    return (long) value * 365 * 24 * 60 * 60 * 1000;
                default:
                    long defaultMillis = 30L * 24 * 60 * 60 * 1000;
                    LogUtil.w(TAG, "未知计费周期单位: " + unit + "，默认 30 天");
                    return defaultMillis;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "解析计费周期失败: " + billingPeriod + "，默认 30 天，错误: " + e.getMessage());
            return 30L * 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Fills inAppProductDetailsMap only. Nothing is sent to script, so this path prepares
     * purchases but does not refresh the store display.
     */
    private void queryInAppProducts() {
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询");
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductIds.stream()
                        .map(id -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        // A successful query that returns no details leaves the map as it was.
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                } else {
                    for (ProductDetails details : productDetailsList) {
                        inAppProductDetailsMap.put(details.getProductId(), details);
                        LogUtil.d(TAG, "保存一次性商品: " + details.getProductId());
                    }
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Does the same as queryInAppProducts and also sends "productDetails" with "inapp" filled and
     * "subs" empty. The subscription variant sends the opposite half as a separate event, so the
     * script must merge the two events rather than replace one with the other. An empty result
     * sends nothing.
     */
    private void queryInAppProductsAndSync(JsbBridgeWrapper jsbBridge) {
        if (inAppProductIds.isEmpty()) {
            LogUtil.d(TAG, "一次性商品 ID 列表为空，跳过查询和同步");
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductIds.stream()
                        .map(id -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    LogUtil.d(TAG, "一次性商品详情列表为空");
                } else {
                    JSONArray inappArray = new JSONArray();
                    for (ProductDetails details : productDetailsList) {
                        inAppProductDetailsMap.put(details.getProductId(), details);
                        LogUtil.d(TAG, "保存一次性商品: " + details.getProductId());

                        try {
                            JSONObject productJson = new JSONObject();
                            productJson.put("title", details.getName());
                            productJson.put("productId", details.getProductId());
                            productJson.put("name", details.getName());
                            productJson.put("description", details.getDescription());
                            productJson.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            productJson.put("priceCurrencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            productJson.put("type", BillingClient.ProductType.INAPP);
                            // Price in millionths of the currency unit. For example, 1,990,000
                            // means 1.99.
                            productJson.put("price_amount_micros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                            inappArray.put(productJson);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "构造一次性商品 JSON 失败: " + e.getMessage());
                        }
                    }

                    try {
                        JSONObject productDetailsJson = new JSONObject();
                        productDetailsJson.put("subs", new JSONArray());
                        productDetailsJson.put("inapp", inappArray);
                        String jsonData = productDetailsJson.toString();
                        LogUtil.d(TAG, "同步一次性商品信息到 TS: " + jsonData);
                        jsbBridge.dispatchEventToScript("productDetails", jsonData);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "构造同步 JSON 失败: " + e.getMessage());
                    }
                }
            } else {
                LogUtil.d(TAG, "一次性商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Stores only products that have at least one offer, because purchaseProduct needs an offer
     * token and the expiry estimate needs a billing period.
     */
    private void querySubscriptionProducts() {
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询");
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subscriptionProductIds.stream()
                        .map(id -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    LogUtil.d(TAG, "订阅商品详情列表为空");
                } else {
                    for (ProductDetails details : productDetailsList) {
                        if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                            subsProductDetailsMap.put(details.getProductId(), details);
                            LogUtil.d(TAG, "保存订阅商品00: " + details.getProductId());
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The subscription counterpart of queryInAppProductsAndSync. It fills subsProductDetailsMap
     * and sends "productDetails" with only "subs" filled.
     */
    private void querySubscriptionProductsAndSync(JsbBridgeWrapper jsbBridge) {
        if (subscriptionProductIds.isEmpty()) {
            LogUtil.d(TAG, "订阅商品 ID 列表为空，跳过查询和同步");
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subscriptionProductIds.stream()
                        .map(id -> QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    LogUtil.d(TAG, "订阅商品详情列表为空");
                } else {
                    JSONArray subsArray = new JSONArray();
                    for (ProductDetails details : productDetailsList) {
                        if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                            subsProductDetailsMap.put(details.getProductId(), details);
                            LogUtil.d(TAG, "保存订阅商品: " + details.getProductId());

                            try {
                                JSONObject productJson = new JSONObject();
                                productJson.put("title", details.getName());
                                productJson.put("productId", details.getProductId());
                                productJson.put("name", details.getName());
                                productJson.put("description", details.getDescription());

                                // Shows the first phase of the first offer, the same offer
                                // purchaseProduct buys, so the displayed price matches the flow
                                // that is launched.
                                ProductDetails.SubscriptionOfferDetails offerDetails = details.getSubscriptionOfferDetails().get(0);
                                productJson.put("price", offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                productJson.put("priceCurrencyCode", offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                productJson.put("type", BillingClient.ProductType.SUBS);
                                subsArray.put(productJson);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, "构造订阅商品 JSON 失败: " + e.getMessage());
                            }
                        }
                    }

                    LogUtil.d(TAG, "保存订阅商品22222222222");
                    try {
                        JSONObject productDetailsJson = new JSONObject();
                        productDetailsJson.put("subs", subsArray);
                        productDetailsJson.put("inapp", new JSONArray());
                        String jsonData = productDetailsJson.toString();
                        LogUtil.d(TAG, "同步订阅商品信息到 TS: " + jsonData);
                        jsbBridge.dispatchEventToScript("productDetails", jsonData);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "构造同步 JSON 失败: " + e.getMessage());
                    }
                }
            } else {
                LogUtil.d(TAG, "订阅商品查询失败: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Success payloads need a non-null purchase and add purchase time, the two account identifiers
     * and the store order ID; subscriptions also get renewal and expiry fields. Failure payloads
     * carry only success, productId, productType and errorCode. Code 1 comes from the listener,
     * code 3 from local failures, and success sends the library OK code.
     */
    private void sendPurchaseResultToTs(boolean success, String productId, String productType, Purchase purchase, int errorCode) {
        try {
            JSONObject data = new JSONObject();
            data.put("success", success);
            data.put("productId", productId);
            data.put("productType", productType);
            if (success) {
                // The expiry is the local estimate from calculateExpiryTime, not a store value.
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    ProductDetails productDetails = subsProductDetailsMap.get(productId);
                    long expiryTime = calculateExpiryTime(purchase, productDetails);
                    data.put("isAutoRenewing", purchase.isAutoRenewing());
                    data.put("expiryTime", expiryTime);
                }
                data.put("purchaseTime", purchase.getPurchaseTime());
                LogUtil.d("======getAccountIdentifiers:", "" + (purchase.getAccountIdentifiers() == null));
                // "orderId" and "orderId_1" hold back the value purchaseProduct set as both
                // account and profile identifier, which was the script's own orderId. The store's
                // order ID goes in "transactionId".
                data.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                data.put("orderId_1", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                data.put("transactionId", purchase.getOrderId());
            }
            data.put("errorCode", errorCode);
            String jsonData = data.toString();
            LogUtil.d(TAG, "向 TS 回传购买结果: " + jsonData);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("purchaseResult", jsonData);
        } catch (JSONException e) {
            LogUtil.e(TAG, "构造购买结果 JSON 失败: " + e.getMessage());
        }
    }

    /**
     * Replaces the list rather than appending to it. The IDs are kept as given, including
     * duplicates.
     */
    private void setInAppProductIds(List<String> productIds) {
        inAppProductIds.clear();
        inAppProductIds.addAll(productIds);
        LogUtil.d(TAG, "已设置一次性商品 ID: " + inAppProductIds);
    }

    private void setSubscriptionProductIds(List<String> productIds) {
        subscriptionProductIds.clear();
        subscriptionProductIds.addAll(productIds);
        LogUtil.d(TAG, "已设置订阅商品 ID: " + subscriptionProductIds);
    }

    /**
     * Registers four script events. "requestProductIds" takes {"subs":[...],"inapp":[...]}; a
     * missing key gives an empty list, which clears that list.
     */
    private void setupJsbBridgeListener() {
        JsbBridgeWrapper jsbBridge = JsbBridgeWrapper.getInstance();
        jsbBridge.addScriptEventListener("requestProductIds", data -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 传递的商品数据: " + data);
            try {
                JSONObject json = new JSONObject(data);
                List<String> subscriptionIds = new ArrayList<>();
                List<String> inappIds = new ArrayList<>();

                if (json.has("subs")) {
                    JSONArray subsArray = json.getJSONArray("subs");
                    for (int i = 0; i < subsArray.length(); i++) {
                        subscriptionIds.add(subsArray.getString(i));
                    }
                }

                if (json.has("inapp")) {
                    JSONArray inappArray = json.getJSONArray("inapp");
                    for (int i = 0; i < inappArray.length(); i++) {
                        inappIds.add(inappArray.getString(i));
                    }
                }

                setSubscriptionProductIds(subscriptionIds);
                setInAppProductIds(inappIds);

                // If the client is not ready, the IDs are stored and "productIdsReceived" is sent.
                // The later setup only fills the maps and does not sync, so the script must send
                // the request again to get "productDetails".
                if (billingClient != null && billingClient.isReady()) {
                    // When subscriptions are unsupported, no subscription half is sent at all.
                    if (isSubscriptionSupported) {
                        querySubscriptionProductsAndSync(jsbBridge);
                    }
                    queryInAppProductsAndSync(jsbBridge);
                } else {
                    LogUtil.d(TAG, "BillingClient 未连接，等待连接后再同步商品信息");
                    jsbBridge.dispatchEventToScript("productIdsReceived", "商品 ID 已接收，等待连接");
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "解析 TS 商品数据失败: " + e.getMessage());
            }
        });

        jsbBridge.addScriptEventListener("purchaseProduct", productData -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 购买请求: " + productData);
            purchaseProduct(productData);
        });

        jsbBridge.addScriptEventListener("checkActiveSubscriptions", arg -> {
            LogUtil.d(TAG, "TS 请求检查活跃订阅");
            checkActiveSubscriptions();
        });

        jsbBridge.addScriptEventListener("checkGoogleConnection", requestId -> {
            LogUtil.d(TAG, "@JAVA: 收到 TS 检查 Google 连接请求，请求 ID: " + requestId);
            checkGoogleConnection(requestId);
        });
    }

    /**
     * Expects JSON with both "productId" and "orderId". If either is missing, the parse exception
     * is only logged and no event is sent. On a successful launch the outcome arrives later
     * through purchasesUpdatedListener, not from this method.
     */
    public void purchaseProduct(String data) {
        try {
            JSONObject param = new JSONObject(data);
            String productId = param.getString("productId");
            // Set before any early return, so a later listener failure names this product even if
            // this call stops early.
            tempProductId = productId;
            String orderId = param.getString("orderId");

            Activity activity = SDKWrapper.shared().getActivity();
            if (activity == null) {
                LogUtil.e(TAG, "Activity 为空，无法启动购买流程");
                return;
            }

            // Starts a reconnect and returns without sending any event, so the script must retry
            // the purchase itself.
            if (!billingClient.isReady()) {
                LogUtil.d(TAG, "BillingClient 未连接，尝试重连...");
                connectToGooglePlay();
                return;
            }

            ProductDetails productDetails = null;
            // Subscriptions are looked up first, so an ID present in both maps is bought as a
            // subscription.
            if (subsProductDetailsMap.containsKey(productId)) {
                productDetails = subsProductDetailsMap.get(productId);
            } else if (inAppProductDetailsMap.containsKey(productId)) {
                productDetails = inAppProductDetailsMap.get(productId);
            }

            if (productDetails == null) {
                LogUtil.d(TAG, "商品未找到或尚未查询: " + productId);
                sendPurchaseResultToTs(false, productId, "unknown", null, 3);
                return;
            }

            BillingFlowParams billingFlowParams;
            String productType = productDetails.getProductType();
            if (BillingClient.ProductType.SUBS.equals(productType)) {
                if (!isSubscriptionSupported) {
                    LogUtil.e(TAG, "此设备不支持订阅，无法继续购买");
                    sendPurchaseResultToTs(false, productId, BillingClient.ProductType.SUBS, null,
                            3);
                    return;
                }
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                if (offerDetails == null || offerDetails.isEmpty()) {
                    LogUtil.e(TAG, "订阅商品 " + productId + " 无可用优惠");
                    sendPurchaseResultToTs(false, productId, BillingClient.ProductType.SUBS, null,
                            3);
                    return;
                }
                // Uses the first offer's token. The script's orderId becomes both the account and
                // the profile identifier, and sendPurchaseResultToTs reads them back.
                billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerDetails.get(0).getOfferToken())
                                        .build()))
                        .setObfuscatedAccountId(orderId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                LogUtil.d(TAG, "购买订阅商品: " + productId);
            } else if (BillingClient.ProductType.INAPP.equals(productType)) {
                billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()))
                        .setObfuscatedAccountId(orderId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                LogUtil.d(TAG, "购买一次性商品: " + productId);
            } else {
                LogUtil.e(TAG, "未知商品类型: " + productType);
                sendPurchaseResultToTs(false, productId, "unknown", null, 3);
                return;
            }

            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            // Only a failure to launch is reported here, with code 3. Cancellations and other
            // outcomes come through the listener with code 1.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                LogUtil.e(TAG, "启动购买流程失败: " + billingResult.getDebugMessage());
                sendPurchaseResultToTs(false, productId, productType, null, 3);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "解析 TS 购买数据失败: " + e.getMessage());
        }
    }
}
