/*
 * Checks that the Firebase SDK class answers getAppInstanceId with one stable non-empty id per
 * request, and passes Firebase_SetUserId on to analytics.
 */
package com.cocos.game.sdks.GoogleSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cocos.game.StartedGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FirebaseSdkTest extends StartedGame {
    @Test
    public void getAppInstanceIdAnswersOnceWithTheInstallsId() {
        start(null);
        send("getAppInstanceId", "");
        assertEquals(1, received("getAppInstanceId").size());
        // Each request gets its own reply with the same id, so two requests leave two equal
        // payloads.
        send("getAppInstanceId", "");
        assertFalse(received("getAppInstanceId").get(0).isEmpty());
        assertEquals(received("getAppInstanceId").get(0), received("getAppInstanceId").get(1));
    }

    @Test
    public void setUserIdReachesAnalytics() {
        start(null);
        send("Firebase_SetUserId", "player-7");
        // The first analytics log entry must carry the exact user id sent.
        assertEquals("setUserId: player-7", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
