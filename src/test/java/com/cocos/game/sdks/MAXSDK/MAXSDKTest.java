/*
 * Checks the MAX rewarded and interstitial ad classes through script events and direct callback
 * calls. The checks cover load and show replies, reloads after reward and display failure, and the
 * interstitial retry timing on the main looper's clock. They also check which fields each click
 * payload carries.
 */
package com.cocos.game.sdks.MAXSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.cocos.game.StartedGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

public class MAXSDKTest extends StartedGame {
    /**
     * Test ad built from "Net", 0.5 and "estimated", passed to the click and display-failure
     * callbacks.
     */
    private static final MaxAd AD = new MaxAd("Net", 0.5, "estimated");
    /**
     * An error whose single method returns -1.
     */
    private static final MaxError ERROR = () -> -1;

    @Before
    public void launch() {
        start(null);
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task that becomes
     * due.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndLoadsAgain() throws Exception {
        send("initRewardVideoAd", "");
        JSONObject loaded = new JSONObject(received("RewardAdLoadLoaded").get(0));
        // None of these values come from AD, so the loaded payload reflects the ad the SDK itself
        // loaded.
        assertEquals(0.01, loaded.getDouble("pre_income"), 0);
        assertEquals("AppLovin", loaded.getString("ad_platform"));
        assertEquals("exact", loaded.getString("precision"));

        send("showRewardVideoAd", "");
        assertEquals(1, received("UserRewarded").size());
        // Showing gives one reward and starts a new load, which makes two loaded events. An
        // explicit load then makes three.
        assertEquals(2, received("RewardAdLoadLoaded").size());
        send("loadRewardVideoAd", "");
        assertEquals(3, received("RewardAdLoadLoaded").size());
    }

    @Test
    public void interstitialLoadsAndShowsWithTheType() {
        send("initInterstitialAd", "");
        assertEquals(1, received("initInterLoaded").size());
        send("showInterstitialAd", "level_end");
        assertEquals(Collections.singletonList("level_end"), received("interstitialAdDisplayed"));
    }

    @Test
    public void interstitialLoadFailuresRetryWithADoublingDelayThatALoadResets() throws Exception {
        // Built directly, outside the SDK's own instance, so the test can call its callbacks.
        // Creating it loads once right away.
        MAXInterstitialAd interstitial = new MAXInterstitialAd();
        interstitial.createInterstitialAd("unit");
        assertEquals(1, received("initInterLoaded").size());

        interstitial.onAdLoadFailed("unit", ERROR);
        // Two failures schedule retries after 2000 ms and then 4000 ms. Traced: nothing at 1999, a
        // load at 2000, another 2000 later at 4000.
        interstitial.onAdLoadFailed("unit", ERROR);
        pass(1999);
        assertEquals(1, received("initInterLoaded").size());
        pass(1);
        assertEquals(2, received("initInterLoaded").size());
        pass(2000);
        assertEquals(3, received("initInterLoaded").size());

        interstitial.onAdLoadFailed("unit", ERROR);
        // After those loads, a new failure waits 2000 ms again instead of 8000.
        pass(2000);
        assertEquals(4, received("initInterLoaded").size());

        interstitial.onAdClicked(AD);
        // Interstitial clicks carry ad_type 4.
        assertEquals(4, new JSONObject(received("AdClicked").get(0)).getInt("ad_type"));
    }

    @Test
    public void rewardedFailuresAndClicksReachTheScript() throws Exception {
        MAXRewardVideoAd rewarded = new MAXRewardVideoAd();
        rewarded.initRewardVideoAd("unit");
        rewarded.onAdLoadFailed("unit", ERROR);
        // A load failure is reported once.
        assertEquals(1, received("RewardAdLoadFailed").size());
        rewarded.onAdDisplayFailed(AD, ERROR);
        assertEquals(1, received("RewardAdDisplayFailed").size());
        // A display failure is reported and starts a new load, bringing loaded events to two.
        assertEquals(2, received("RewardAdLoadLoaded").size());

        rewarded.onAdClicked(AD);
        JSONObject clicked = new JSONObject(received("AdClicked").get(0));
        assertEquals("Net", clicked.getString("ad_platform"));
        // Rewarded clicks carry the network and pre_income but no ad_type.
        assertFalse(clicked.has("ad_type"));
        assertTrue(clicked.has("pre_income"));
    }
}
