// Stand-in for the AppLovin MAX ad service's init configuration: the SDK key and the mediation
// provider (its own builder).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private String mediationProvider;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdkInitializationConfiguration builder(String sdkKey, Context context) {
        return new AppLovinSdkInitializationConfiguration(sdkKey);
    }

    public AppLovinSdkInitializationConfiguration setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
        return this;
    }

    public AppLovinSdkInitializationConfiguration build() {
        return this;
    }
}
