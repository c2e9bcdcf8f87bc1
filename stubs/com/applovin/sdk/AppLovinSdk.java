// Stand-in for the AppLovin MAX ad service's SDK (not rebuilt here). Initializing sets the Unity
// Ads stand-in's application context, standing for the mediated adapter that starts with it.
package com.applovin.sdk;

import android.content.Context;

import com.unity3d.services.core.properties.ClientProperties;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        ClientProperties.setApplicationContext(context);
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
