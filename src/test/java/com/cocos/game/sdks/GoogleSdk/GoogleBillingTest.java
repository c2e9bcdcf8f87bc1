/*
 * Drives the Google billing SDK class through script events and checks its JSON replies. Product
 * details come only for catalogue ids, and a purchase fails unless its details were requested
 * first. Active subscriptions expire one billing period after purchaseTime. Resuming the activity
 * settles paid purchases seeded through PaidStore. Each test starts from an empty owned list
 * because the base class clears it before launch.
 */
package com.cocos.game.sdks.GoogleSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidStore;
import com.cocos.game.StartedGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class GoogleBillingTest extends StartedGame {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void launch() {
        start(null);
    }

    /**
     * Parses the newest payload sent under that event. It throws when none was sent.
     */
    private static JSONObject last(String event) throws Exception {
        List<String> payloads = received(event);
        return new JSONObject(payloads.get(payloads.size() - 1));
    }

    @Test
    public void requestProductIdsBringsTheCataloguesDetails() throws Exception {
        // Ids the catalogue lacks give no productDetails event at all, not an empty one.
        send("requestProductIds", "{\"subs\":[\"nope\"],\"inapp\":[\"none\"]}");
        assertTrue(received("productDetails").isEmpty());

        // One event per product type, subs first then inapp. The unknown "nope" is dropped.
        send("requestProductIds", "{\"subs\":[\"vip_month\",\"nope\"],\"inapp\":[\"gems_100\"]}");
        List<String> details = received("productDetails");
        assertEquals(2, details.size());
        JSONObject subs = new JSONObject(details.get(0)).getJSONArray("subs").getJSONObject(0);
        assertEquals("VIP Month", subs.getString("name"));
        assertEquals("$4.99", subs.getString("price"));
        JSONObject inapp = new JSONObject(details.get(1)).getJSONArray("inapp").getJSONObject(0);
        assertEquals("100 Gems", inapp.getString("name"));
        assertEquals(990000, inapp.getLong("price_amount_micros"));
    }

    @Test
    public void purchasesOnTheUnpaidStoreFail() throws Exception {
        send("purchaseProduct", "{\"productId\":\"gems_100\",\"orderId\":\"o1\"}");
        assertFalse(last("purchaseResult").getBoolean("success"));
        // Buying before the product's details were requested fails with error code 3.
        assertEquals(3, last("purchaseResult").getInt("errorCode"));

        send("requestProductIds", "{\"inapp\":[\"gems_100\"]}");
        send("purchaseProduct", "{\"productId\":\"gems_100\",\"orderId\":\"o1\"}");
        assertEquals("gems_100", last("purchaseResult").getString("productId"));
        assertFalse(last("purchaseResult").getBoolean("success"));
        // Once details are known, the purchase goes to the store, which returns error code 1 and
        // names the product.
        assertEquals(1, last("purchaseResult").getInt("errorCode"));

        send("purchaseProduct", "not json");
        // A payload that is not JSON sends no purchaseResult, so the count stays at 2.
        assertEquals(2, received("purchaseResult").size());
    }

    @Test
    public void openPayPurchasesWithItsFirstArgument() throws Exception {
        send("requestProductIds", "{\"subs\":[\"vip_week\"]}");
        // Only the first argument, the purchase JSON, is checked. idle() runs the queued work,
        // since this call does not go through send().
        GoogleSdk.openPay("{\"productId\":\"vip_week\",\"orderId\":\"o2\"}", "VIP Week", "1.99");
        idle();
        assertEquals("vip_week", last("purchaseResult").getString("productId"));
        assertEquals(1, last("purchaseResult").getInt("errorCode"));
    }

    @Test
    public void checkGoogleConnectionAnswersTheRequest() throws Exception {
        send("checkGoogleConnection", "req-9");
        assertEquals("req-9", last("googleConnectionResult").getString("requestId"));
        assertTrue(last("googleConnectionResult").getBoolean("isConnected"));
    }

    @Test
    public void activeSubscriptionsExpireAfterTheirBillingPeriod() throws Exception {
        // With nothing owned, the reply still comes, carrying an empty array.
        send("checkActiveSubscriptions", "");
        assertEquals(0, last("activeSubscriptions").getJSONArray("subscriptions").length());

        send("requestProductIds", "{\"subs\":[\"vip_week\",\"vip_month\",\"vip_year\"]}");
        String[] ids = {"vip_week", "vip_month", "vip_year"};
        for (String id : ids) {
            // All three purchases share purchaseTime 1000 and are already acknowledged.
            PaidStore.own("{\"productIds\":[\"" + id + "\"],\"purchaseState\":1,\"purchaseToken\":\"t-" + id
                    + "\",\"purchaseTime\":1000,\"acknowledged\":true,\"autoRenewing\":true}");
        }
        send("checkActiveSubscriptions", "");
        JSONArray subs = last("activeSubscriptions").getJSONArray("subscriptions");
        long[] days = {7, 30, 365};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], subs.getJSONObject(i).getString("productId"));
            // Expiry is purchaseTime plus the period; for vip_week that is 1000 + 7 × 86,400,000 =
            // 604,801,000.
            assertEquals(1000 + days[i] * DAY, subs.getJSONObject(i).getLong("expiryTime"));
        }
    }

    @Test
    public void resumeConsumesPaidProductsAndAcknowledgesSubscriptions() throws Exception {
        send("requestProductIds", "{\"subs\":[\"vip_month\"],\"inapp\":[\"gems_100\"]}");
        PaidStore.own("{\"productIds\":[\"gems_100\"],\"purchaseState\":1,\"purchaseToken\":\"t1\","
                + "\"purchaseTime\":5000,\"orderId\":\"GPA.1\",\"obfuscatedAccountId\":\"o7\"}");
        PaidStore.own("{\"productIds\":[\"vip_month\"],\"purchaseState\":1,\"purchaseToken\":\"t2\","
                + "\"purchaseTime\":5000,\"orderId\":\"GPA.2\",\"obfuscatedAccountId\":\"o8\"}");
        // Pausing and resuming the activity makes the billing class process the unsettled
        // purchases seeded above.
        controller.pause().resume();
        idle();

        List<String> results = received("purchaseResult");
        assertEquals(2, results.size());
        // The subscription's result comes first even though it was seeded second.
        JSONObject subs = new JSONObject(results.get(0));
        assertTrue(subs.getBoolean("success"));
        assertEquals("o8", subs.getString("orderId"));
        // 5000 + 30 × 86,400,000 = 2,592,005,000.
        assertEquals(5000 + 30 * DAY, subs.getLong("expiryTime"));
        JSONObject gems = new JSONObject(results.get(1));
        assertTrue(gems.getBoolean("success"));
        assertEquals("o7", gems.getString("orderId"));
        assertEquals("GPA.1", gems.getString("transactionId"));
        // The one-time product is consumed, so it leaves the owned list.
        assertFalse(PaidStore.owns("gems_100"));

        send("checkActiveSubscriptions", "");
        // The subscription is acknowledged rather than consumed, so it still counts as active.
        assertEquals("vip_month", last("activeSubscriptions").getJSONArray("subscriptions").getJSONObject(0).getString("productId"));
    }
}
