// Stand-in for a deep link from the AppsFlyer attribution service: its click event's values and
// whether it was deferred.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;
    private final boolean deferred;

    public DeepLink(JSONObject clickEvent, boolean deferred) {
        this.clickEvent = clickEvent;
        this.deferred = deferred;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    public String getStringValue(String key) {
        return clickEvent.optString(key, null);
    }

    public Boolean isDeferred() {
        return deferred;
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}
