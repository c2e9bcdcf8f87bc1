// Stand-in for the AppLovin MAX ad service's full-screen ads (not rebuilt here): loadAd serves an
// ad and calls onAdLoaded; isReady is true until it is shown; showAd calls onAdDisplayed, then
// onAdHidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class FullscreenAd {
    private MaxAd ad;
    MaxAdListener listener;

    public void loadAd() {
        ad = new MaxAd("AppLovin", 0.01, "exact");
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(Activity activity) {
        MaxAd shown = ad;
        ad = null;
        listener.onAdDisplayed(shown);
        reward(shown);
        listener.onAdHidden(shown);
    }

    void reward(MaxAd shown) {
    }
}
