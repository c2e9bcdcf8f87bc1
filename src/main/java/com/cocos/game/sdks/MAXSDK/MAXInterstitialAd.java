/*
 * Wraps one MAX interstitial ad unit. createInterstitialAd builds the ad, starts the first load
 * and registers the showInterstitialAd script event; the MaxAdListener callbacks then keep an ad
 * loaded and report to script. Load success, display and click go out on the game thread as
 * initInterLoaded, interstitialAdDisplayed and AdClicked events; the first and last carry a JSON
 * payload of revenue, network and precision. Failed loads are retried with a growing delay, and
 * each hide or display failure starts a new load.
 */
package com.cocos.game.sdks.MAXSDK;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MAXInterstitialAd implements MaxAdListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Number of load failures since the last successful load; it sets the retry delay and is reset
     * to zero in onAdLoaded.
     */
    private int retryAttempt;

    void createInterstitialAd(String androidAdID)
    {

        // MAXSDK.init must have run first, since the ad takes its activity from MAXSDK's instance.
        interstitialAd = new MaxInterstitialAd(androidAdID, MAXSDK.getInstance().getContext());
        interstitialAd.setListener(this);
        interstitialAd.loadAd();

        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        // The script's argument becomes type and is echoed back in interstitialAdDisplayed.
        instance.addScriptEventListener("showInterstitialAd",(type) -> {
            showInterstitialAd(type);
        });

    }
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

        // Reset retry attempt
        retryAttempt = 0;

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String NetworkName = ad.getNetworkName();
                Double revenue = ad.getRevenue();
                String revenuePrecision = ad.getRevenuePrecision();
                try {
                    JSONObject ext = new JSONObject();
                    ext.put("pre_income", revenue);
                    ext.put("ad_platform", NetworkName);
                    ext.put("precision", revenuePrecision);
                    String extStr = ext.toString();
                    JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                    // Payload keys are pre_income, ad_platform and precision; a JSON error is
                    // printed and the event is dropped.
                    instance.dispatchEventToScript("initInterLoaded", extStr);
                    LogUtil.d("==========initInterLoaded:", extStr);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Interstitial ad failed to load
        // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        retryAttempt++;
        // The delay is 2 raised to the attempt count, with the count capped at 6, in seconds.
        // Attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));


        // new Handler() binds to the looper of the thread running this callback and schedules the
        // reload there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Interstitial ad failed to display. We recommend loading the next ad
        interstitialAd.loadAd();
    }

    /**
     * Holds the tag from the latest successful show request; it is echoed to script when the ad is
     * displayed.
     */
    private String type ="";
    @Override
    public void onAdDisplayed(MaxAd ad) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("max插屏", "onAdDisplayed");

                JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                instance.dispatchEventToScript("interstitialAdDisplayed", type);
            }
        });
    }

    @Override
    public void onAdClicked(MaxAd ad) {

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String NetworkName = ad.getNetworkName();
                Double revenue = ad.getRevenue();
                String revenuePrecision = ad.getRevenuePrecision();
                try {
                    JSONObject ext = new JSONObject();
                    ext.put("pre_income", revenue);
                    ext.put("ad_platform", NetworkName);
                    ext.put("precision", revenuePrecision);
                    // ad_type is fixed at 4 in this payload. The rewarded click payload has no
                    // such key, so script can tell the two AdClicked events apart by it.
                    ext.put("ad_type", 4);
                    String extStr = ext.toString();
                    JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                    instance.dispatchEventToScript("AdClicked", extStr);
                }  catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Interstitial ad is hidden. Pre-load the next ad
        interstitialAd.loadAd();
    }

    public void showInterstitialAd(String type){
        // When no ad is ready, the request is dropped silently: type keeps its old value and
        // script gets no event.
        if (interstitialAd.isReady())
        {
            this.type = type;
            interstitialAd.showAd(MAXSDK.getInstance().getContext());
        }
    }


}
