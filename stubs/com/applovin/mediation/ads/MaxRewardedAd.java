// Stand-in for the AppLovin MAX ad service's rewarded ad (see FullscreenAd): showing it also
// calls onUserRewarded, between onAdDisplayed and onAdHidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd {
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reward(MaxAd shown) {
        ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
    }
}
