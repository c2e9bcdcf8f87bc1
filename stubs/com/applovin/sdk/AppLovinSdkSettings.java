// Stand-in for the AppLovin MAX ad service's settings: the stand-in serves the same ads to every
// user, so the user identifier changes nothing.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setUserIdentifier(String userIdentifier) {
    }
}
