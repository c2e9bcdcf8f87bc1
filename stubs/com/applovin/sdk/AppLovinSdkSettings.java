// Stand-in for the AppLovin MAX ad service's settings: keeps the user identifier.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
