/*
 * Plays script events against the AppsFlyer SDK class and checks what it sends back. It covers the
 * held start released by AppsFlyer_SetUserId, channel id and sub3 taken from the launch URI or
 * from conversion data, and a stable AppsFlyer id. It also covers how deferred deep links and
 * errors reach getChid. The two listener tests fetch the listeners from private AppsFlyerLib
 * fields and call them directly.
 */
package com.cocos.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cocos.game.StartedGame;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppFlverSdkTest extends StartedGame {
    @Test
    public void setUserIdReleasesTheHeldStartAndGetChidIsAnsweredOnlyAfterConversionData() {
        start(null);
        send("getChid", "");
        // Before a user id is set, a getChid request gets no reply at all.
        assertTrue(received("getChid").isEmpty());

        send("AppsFlyer_SetUserId", "player-1");
        // Setting the user id answers the held getChid with "" because no channel is known. With
        // no link there is no reEnterApp either.
        assertEquals(Collections.singletonList(""), received("getChid"));
        assertTrue(received("reEnterApp").isEmpty());
        send("getDeepSub3", "");
        assertEquals(Collections.singletonList(""), received("getDeepSub3"));
    }

    @Test
    public void launchUriIsADirectDeepLinkWithTheChannelIdAndSub3() {
        // The query parameters deep_link_sub2 and deep_link_sub3 carry the channel id "ch7" and
        // sub3 "promo".
        start("mygame://open?deep_link_sub2=ch7&deep_link_sub3=promo");
        send("AppsFlyer_SetUserId", "player-1");
        // A link present at launch is reported as reEnterApp with "0", and getChid is pushed "ch7"
        // without being asked.
        assertEquals(Collections.singletonList("0"), received("reEnterApp"));
        assertEquals("ch7", received("getChid").get(0));

        send("getChid", "");
        send("getDeepSub3", "");
        // Only the latest getChid reply is checked, because one was already pushed when the user
        // id was set.
        assertEquals("ch7", received("getChid").get(received("getChid").size() - 1));
        assertEquals(Collections.singletonList("promo"), received("getDeepSub3"));
    }

    @Test
    public void appsflyerIdStaysTheSame() {
        start(null);
        send("getAppsflyerId", "");
        send("getAppsflyerId", "");
        assertEquals(2, received("getAppsflyerId").size());
        assertFalse(received("getAppsflyerId").get(0).isEmpty());
        // Two requests must give the same non-empty id.
        assertEquals(received("getAppsflyerId").get(0), received("getAppsflyerId").get(1));
    }

    @Test
    public void conversionDataFillsTheEmptyChannelIdAndSub3() throws Exception {
        start(null);
        // The conversion listener is private in AppsFlyerLib, so reflection fetches it in order to
        // feed data directly.
        Field field = AppsFlyerLib.class.getDeclaredField("conversionListener");
        field.setAccessible(true);
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("is_first_launch", true);
        data.put("deep_link_sub2", "ch5");
        data.put("deep_link_sub3", "s3");
        ((AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance())).onConversionDataSuccess(data);
        send("getDeepSub3", "");
        // getChid was never requested, yet "ch5" arrives exactly once, pushed by the conversion
        // data.
        assertEquals(Collections.singletonList("ch5"), received("getChid"));
        assertEquals(Collections.singletonList("s3"), received("getDeepSub3"));
    }

    @Test
    public void deferredLinkAfterAProcessedLinkIsSkippedOnceAndAnErrorSendsZero() throws Exception {
        start(null);
        Field field = AppsFlyerLib.class.getDeclaredField("deepLinkListener");
        field.setAccessible(true);
        DeepLinkListener listener = (DeepLinkListener) field.get(AppsFlyerLib.getInstance());
        JSONObject click = new JSONObject().put("deep_link_sub2", "ch9");

        // Same click with false then true as the second constructor argument. The true one after
        // it sends nothing.
        listener.onDeepLinking(new DeepLinkResult(new DeepLink(click, false), null));
        listener.onDeepLinking(new DeepLinkResult(new DeepLink(click, true), null));
        assertEquals(Collections.singletonList("ch9"), received("getChid"));
        // A second true link after the skipped one is sent again, giving "ch9" twice.
        listener.onDeepLinking(new DeepLinkResult(new DeepLink(click, true), null));
        assertEquals(Arrays.asList("ch9", "ch9"), received("getChid"));

        // A result with no link and a network error makes getChid send "0".
        listener.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.NETWORK));
        assertEquals(Arrays.asList("ch9", "ch9", "0"), received("getChid"));
    }
}
