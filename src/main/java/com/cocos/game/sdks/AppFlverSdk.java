/*
 * Connects the AppsFlyer SDK to the game script through JsbBridgeWrapper events. init registers a
 * conversion listener and a deep-link listener, holds the SDK start until a customer user id
 * arrives, and then installs script listeners. The two callbacks fill the shared fields
 * deep_link_sub2, deep_link_sub3 and conversionData. The getChid and getDeepSub3 requests answer
 * from those fields, and AppsFlyer_SetUserId supplies the id that releases the held start. Both
 * callbacks also push the channel id to the script unprompted as a getChid event.
 */
package com.cocos.game.sdks;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cocos.game.SDKClass;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppFlverSdk extends SDKClass {
    private String LOG_TAG = "AppFlverSdk";
    /**
     * The channel id sent with getChid events. Each found deep link whose click event carries
     * deep_link_sub2 overwrites it.
     */
    private String deep_link_sub2 ="";
    private String deep_link_sub3= "";
    /**
     * Set only by onConversionDataSuccess. While it is null, script getChid requests get no reply.
     */
    Map<String, Object> conversionData = null;
    /**
     * True after a deep link's click event has been read. The next deferred link sees it, clears
     * it and is skipped.
     */
    private boolean deferred_deep_link_processed_flag = false;

    @Override
    public void init(Activity activity) {
        super.init(activity);

        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtil.d(LOG_TAG, "onConversionDataSuccess");
                for (String attrName : conversionData.keySet())
                    Log.d(LOG_TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));

                // A missing af_status or is_first_launch key makes requireNonNull throw a
                // NullPointerException. That ends the callback before conversionData is stored or
                // getChid is sent.
                Object status = conversionData.get("af_status");
                Objects.requireNonNull(status);
                if (status.toString().equals("Non-organic")) {
                    Object isFirstLaunch = conversionData.get("is_first_launch");
                    Objects.requireNonNull(isFirstLaunch);
                    if (isFirstLaunch.toString().equals("true")) {
                        Log.d(LOG_TAG, "Conversion: First Launch");
                    } else {
                        Log.d(LOG_TAG, "Conversion: Not First Launch");
                    }
                } else {
                    Log.d(LOG_TAG, "Conversion: This is an organic install.");
                }

                // The sub values are filled only while the field is still empty and the map
                // carries the key.
                Object deepLinkSub2 = conversionData.get("deep_link_sub2");
                if (deep_link_sub2.isEmpty() && deepLinkSub2 != null) {
                    deep_link_sub2 = deepLinkSub2.toString();
                }
                Object deepLinkSub3 = conversionData.get("deep_link_sub3");
                if(deep_link_sub3.isEmpty() && deepLinkSub3 != null){
                    deep_link_sub3 = deepLinkSub3.toString();
                }
                // Storing the map is what lets later script getChid requests be answered.
                AppFlverSdk.this.conversionData = conversionData;
                CocosHelper.runOnGameThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", deep_link_sub2));
            }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        Log.d(LOG_TAG, "onAppOpenAttribution: This is fake call.");
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d(LOG_TAG, "error onAttributionFailure : " + errorMessage);
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
                    }
                };
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dplResult = deepLinkResult.getStatus();
                if (dplResult == DeepLinkResult.Status.FOUND) {
                    Log.d(LOG_TAG, "Deep link found");
                    DeepLink deeplinkObj = deepLinkResult.getDeepLink();
                    try {
                        // toString on a null DeepLink throws, so this catch serves as the null
                        // check and stops processing.
                        Log.d(LOG_TAG, "The DeepLink data is: " + deeplinkObj.toString());
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "DeepLink data came back null");
                        return;
                    }

                    //Deep link is not deferred *** User has the app
                    if (!deeplinkObj.isDeferred()) {
                        CocosHelper.runOnGameThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript("reEnterApp", "0"));

                        Log.d(LOG_TAG, "This is a direct deep link");
                    } else {
                        Log.d(LOG_TAG, "This is a deferred deep link");

                        // Example: a direct link sets the flag at the end of processing. A
                        // following deferred link clears it and returns without sending getChid,
                        // and the deferred link after that is processed again.
                        if (deferred_deep_link_processed_flag) {
                            Log.d(LOG_TAG, "Deferred deep link was already processed by GCD. This iteration can be skipped.");
                            deferred_deep_link_processed_flag = false;
                            return;
                        }
                    }
                    try {
                        // Sent to the script as the channel id; stays "0" when the link has no referrer
                        String referrerId = "0";
                        // A key missing from the click event leaves the previous field value in
                        // place. However, referrerId stays "0", and "0" is what gets sent, not the
                        // old deep_link_sub2.
                        JSONObject dlobj = deeplinkObj.getClickEvent();
                        if (dlobj.has("deep_link_sub2")) {
                            referrerId = deeplinkObj.getStringValue("deep_link_sub2");
                            deep_link_sub2 = referrerId;
                            Log.d(LOG_TAG, "The referrerID is: " + referrerId);
                        } else {
                            Log.d(LOG_TAG, "deep_link_sub2/Referrer ID not found");
                        }
                        if (dlobj.has("deep_link_sub3")) {
                            deep_link_sub3 = deeplinkObj.getStringValue("deep_link_sub3");
                            Log.d(LOG_TAG, "deep_link_sub3 is: " + deep_link_sub3);
                        } else {
                            Log.d(LOG_TAG, "deep_link_sub3/Referrer ID not found");
                        }
                        // Set for direct and deferred links alike, so any processed link causes
                        // the next deferred one to be skipped.
                        deferred_deep_link_processed_flag = true;
                        String chid = referrerId;
                        CocosHelper.runOnGameThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", chid));
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "There's been an error: " + e.toString());
                    }
                } else if (dplResult == DeepLinkResult.Status.NOT_FOUND) {
                    // NOT_FOUND sends nothing to the script.
                    Log.d(LOG_TAG, "Deep link not found");
                } else {
                    // Any other status is an error, and it still sends "0" as the channel id
                    // before logging.
                    CocosHelper.runOnGameThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", "0"));
                    DeepLinkResult.Error derror = deepLinkResult.getError();
                    Log.d(LOG_TAG, "There was an error getting Deep Link data: " + derror.toString());
                }
            }
        });

        // With this set, AppsFlyer holds its start until a customer user id is supplied, which the
        // AppsFlyer_SetUserId handler does through setCustomerIdAndLogSession.
        appsflyer.waitForCustomerUserId(true);
        appsflyer.init("YOUR_APPSFLYER_DEV_KEY", conversionListener, activity);

        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        bridge.addScriptEventListener("getChid", event -> {
            // Requests made before conversion data arrives are dropped. onConversionDataSuccess
            // then pushes getChid itself when the data comes.
            LogUtil.d("====getChid:", "00000001234:" + (conversionData != null));
            if (conversionData != null) {
                LogUtil.d("====getChid:", "0000000-1111111:" + deep_link_sub2);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("getChid", deep_link_sub2);
            }
        });
        bridge.addScriptEventListener("getAppsflyerId", event -> {
            // Uses mainActive, which is already set because these listeners are added inside init
            // after super.init.
            String appsId = AppsFlyerLib.getInstance().getAppsFlyerUID(mainActive);
            System.out.println("getAppsflyerId000:"+appsId);
            bridge.dispatchEventToScript("getAppsflyerId", appsId);
        });
        bridge.addScriptEventListener("AppsFlyer_SetUserId", event -> {
            LogUtil.d("====getAppsflyerId:", event);
            // The event payload is used directly as the customer user id, which also releases the
            // start held by waitForCustomerUserId.
            appsflyer.setCustomerIdAndLogSession(event, SDKWrapper.shared().getActivity());
        });
        bridge.addScriptEventListener("getDeepSub3", event ->{
            LogUtil.d("===getDeepSub4:",deep_link_sub3);
            // Answers with the current deep_link_sub3, which stays empty until a conversion or a
            // deep link supplies one.
            bridge.dispatchEventToScript("getDeepSub3",deep_link_sub3);
        } );
    }
}
