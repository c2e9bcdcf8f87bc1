/*
 * Starts the AppLovin SDK for the activity, with MAX mediation and the device's Android ID as the
 * user identifier, then waits for script to ask for ad units. The initRewardVideoAd and
 * initInterstitialAd script events each create an ad wrapper on the UI thread, and those wrappers
 * read the activity back through getInstance.
 */
package com.cocos.game.sdks.MAXSDK;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cocos.game.SDKClass;
import com.cocos.game.sdks.GameBridge;
import com.cocos.lib.JsbBridgeWrapper;

public class MAXSDK extends SDKClass {
    private static MAXSDK mInstance;

    /**
     * Returns null until init has run; both ad wrappers depend on it.
     */
    public static MAXSDK getInstance() {
        return mInstance;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        mInstance = this;

        System.out.println("MAX广告输入日志信息");
        initMAXSDK();
    }

    private RelativeLayout mContainer;

    private void initMAXSDK() {
        System.out.println("MAXSDK初始化");
        // The user identifier set just below comes from GameBridge.getAndroidId, which reads
        // GameBridge's instance, so GameBridge.init must run before this.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", mainActive)
                .setMediationProvider("max")
                .build();

        // 设置userIdentifiter，然后初始化AppLovin SDK
        AppLovinSdk.getInstance(mainActive).getSettings().setUserIdentifier(GameBridge.getAndroidId());
        // The completion callback only logs. Ad creation is triggered later by script events and
        // does not wait for it.
        AppLovinSdk.getInstance(mainActive).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                System.out.println("MAXSDK初始化完毕");
            }
        });

        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        instance.addScriptEventListener("initRewardVideoAd",(adUnitId) -> {
            initRewardVideoAd(adUnitId);
        });

        instance.addScriptEventListener("initInterstitialAd",(adUnitId) -> {
            initInterstitialAd();
        });
    }

    /**
     * Each call builds a fresh rewarded-ad wrapper on the UI thread, and that wrapper registers
     * its script listeners again.
     */
    public static void initRewardVideoAd(String androidAdID)
    {
        //初始化激励视频
        System.out.println("MAXSDK初始化激励视频");
            MAXSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MAXRewardVideoAd maxRewardVideoAd = new MAXRewardVideoAd();
                    maxRewardVideoAd.initRewardVideoAd("YOUR_REWARDED_AD_UNIT_ID");
                }
            });
    }

    /**
     * Each call creates a new interstitial wrapper on the UI thread, which adds another
     * showInterstitialAd listener.
     */
    protected void initInterstitialAd()
    {
        //创建插屏广告
        MAXSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MAXInterstitialAd interstitial = new MAXInterstitialAd();
                interstitial.createInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
            }
        });
    }

}
