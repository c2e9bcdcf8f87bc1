// Stand-in for the AppLovin MAX ad service's configuration after initialization.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
