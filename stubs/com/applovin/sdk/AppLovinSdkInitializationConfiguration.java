// Stand-in for the AppLovin MAX ad service's init configuration (its own builder): the stand-in
// needs no SDK key or mediation provider, so it keeps neither.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    public static AppLovinSdkInitializationConfiguration builder(String sdkKey, Context context) {
        return new AppLovinSdkInitializationConfiguration();
    }

    public AppLovinSdkInitializationConfiguration setMediationProvider(String mediationProvider) {
        return this;
    }

    public AppLovinSdkInitializationConfiguration build() {
        return this;
    }
}
