// Stand-in for the AppsFlyer attribution service's deep-link listener.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
