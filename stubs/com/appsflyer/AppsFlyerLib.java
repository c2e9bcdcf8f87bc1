// Stand-in for the AppsFlyer attribution service's SDK (not rebuilt here). init starts it at once,
// or, after waitForCustomerUserId(true), when setCustomerIdAndLogSession supplies the id. Starting
// delivers a deep-link result and conversion data made from the launching intent's Uri: FOUND,
// direct, with the Uri's query parameters as click event, and af_status "Non-organic" with those
// parameters; with no Uri, NOT_FOUND and "Organic". The AppsFlyer id stays the same for the install.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private boolean waitForCustomerUserId;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private Context context;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * The library's init only configures the SDK and needs a separate start call; this one starts
     * at once unless waitForCustomerUserId(true) was set.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.conversionListener = listener;
        this.context = context;
        if (!waitForCustomerUserId) {
            start();
        }
        return this;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        boolean held = customerUserId == null && waitForCustomerUserId;
        customerUserId = id;
        if (held) {
            start();
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        if (!prefs.contains("uid")) {
            prefs.edit().putString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID()).apply();
        }
        return prefs.getString("uid", null);
    }

    /**
     * Results come synchronously from the Activity's intent Uri, so a non-Activity context always
     * counts as Organic; the library gets attribution from its servers and calls back later.
     */
    private void start() {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();

        Uri uri = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("is_first_launch", firstLaunch);
        if (uri == null) {
            conversionData.put("af_status", "Organic");
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLinking(new DeepLinkResult(null, null));
            }
        } else {
            conversionData.put("af_status", "Non-organic");
            JSONObject clickEvent = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                conversionData.put(name, uri.getQueryParameter(name));
                try {
                    clickEvent.put(name, uri.getQueryParameter(name));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLinking(new DeepLinkResult(new DeepLink(clickEvent, false), null));
            }
        }
        conversionListener.onConversionDataSuccess(conversionData);
    }
}
