/*
 * Wraps the MAX rewarded ad unit. initRewardVideoAd gets the ad, starts the first load and
 * registers the showRewardVideoAd and loadRewardVideoAd script events; the listener callbacks then
 * report back on the game thread. Script hears RewardAdLoadLoaded with a revenue JSON payload,
 * plus RewardAdLoadFailed, RewardAdDisplayFailed, AdClicked and UserRewarded. A new load starts
 * after each hide and each display failure, but after a failed load it waits for script to request
 * one.
 */
package com.cocos.game.sdks.MAXSDK;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONObject;

public class MAXRewardVideoAd implements MaxRewardedAdListener {
    private int retryAttempt;

    private MaxRewardedAd rewardedAd;

    public void initRewardVideoAd(String androidAdID)
    {
        //初始化激励视频
        System.out.println("MAXSDK_MAXRewardVideoAd初始化激励视频");
        // MAXSDK.init must have run first, since the ad takes its activity from MAXSDK's instance.
        rewardedAd = MaxRewardedAd.getInstance( androidAdID, MAXSDK.getInstance().getContext() );
        rewardedAd.setListener( this );

        // Load the first rewarded ad
        rewardedAd.loadAd();
        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        // The script argument is not used; showing always targets the ad obtained above.
        instance.addScriptEventListener("showRewardVideoAd",(adUnitId) -> {
            showRewardVideoAd();
        });
        instance.addScriptEventListener("loadRewardVideoAd",(adUnitId) -> {
            // 在UI线程中执行广告加载
            MAXSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 在UI线程中执行广告加载
                    rewardedAd.loadAd();
                }
            });
        });
    }

    public void loadRewardVideoAd()
    {
        System.out.println("MAXSDK_MAXRewardVideoAd加载视频");
        // Loads on whatever thread calls it, unlike the loadRewardVideoAd script event, which
        // posts the load to the UI thread.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        // rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        System.out.println("MAXSDK_MAXRewardVideoAd视频加载成功 ");

        // The JSON payload uses the same keys as the interstitial's initInterLoaded event:
        // pre_income, ad_platform and precision.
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
                    instance.dispatchEventToScript("RewardAdLoadLoaded", extStr);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reset retry attempt
        retryAttempt = 0;
    }

    /**
     * No retry is scheduled here, unlike the interstitial's backoff. Script is told through
     * RewardAdLoadFailed and can ask for another load with the loadRewardVideoAd event.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        System.out.println("MAXSDK_MAXRewardVideoAd视频加载失败11111   "+error.getCode());
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                instance.dispatchEventToScript("RewardAdLoadFailed");
            }
        });
	}

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // Rewarded ad failed to display. We recommend loading the next ad
        System.out.println("MAXSDK_MAXRewardVideoAd加载视频失败"+error.getCode());
        // The reload starts before script hears of the failure, so a later show request may find
        // an ad ready.
        rewardedAd.loadAd();
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                instance.dispatchEventToScript("RewardAdDisplayFailed");
            }
        });

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        //播放
    }

    @Override
    public void onAdClicked(final MaxAd ad)
    {
        // Same payload as on load, without the ad_type key the interstitial adds, and sent under
        // the shared AdClicked event name.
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
                    instance.dispatchEventToScript("AdClicked", extStr);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

    @Override
    public void onAdHidden(MaxAd ad) {
        // rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    /**
     * UserRewarded is the only signal that script should grant the reward. Closing the ad is
     * handled separately by onAdHidden, which reloads.
     */
    @Override
    public void onUserRewarded(final MaxAd ad, MaxReward reward)
    {
        // Rewarded ad was displayed and user should receive the reward

        System.out.println("MAXSDK_MAXRewardVideoAd视频观看完毕 ");

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("ttt关闭广告");
                JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                instance.dispatchEventToScript("UserRewarded");
            }
        });
    }

    public void showRewardVideoAd()
    {
        System.out.println("MAXSDK_MAXRewardVideoAd展示视频" + rewardedAd.isReady());
        // The ready state is printed first; when it is false nothing is shown and script gets no
        // event for the attempt.
        if ( rewardedAd.isReady() )
        {
            rewardedAd.showAd(MAXSDK.getInstance().getContext());
        }
    }
}
