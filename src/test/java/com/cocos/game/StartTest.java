/*
 * Checks that starting the game creates and initialises all five SDK classes in CLASS_PATHS order,
 * reads that order back from the wrapper's log, and confirms the wrapper keeps the launched
 * activity.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cocos.game.sdks.GameBridge;
import com.cocos.service.SDKWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends StartedGame {
    @Test
    public void startCreatesAndInitsTheFiveSdkClassesInOrder() {
        start(null);
        List<String> paths = Arrays.asList(
                "com.cocos.game.sdks.GameBridge",
                "com.cocos.game.sdks.AppFlverSdk",
                "com.cocos.game.sdks.GoogleSdk.FirebaseSdk",
                "com.cocos.game.sdks.GoogleSdk.GoogleSdk",
                "com.cocos.game.sdks.MAXSDK.MAXSDK");
        List<String> started = new ArrayList<>();
        // Only "init ..." entries match the expected paths after the prefix is stripped. A class
        // that failed would add a "cannot create ..." entry and make the lists differ.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKWrapper")) {
            started.add(item.msg.replace("init ", ""));
        }
        assertEquals(paths, started);
        for (String path : paths) {
            assertTrue(path, GameBridge.hasSdkClass(path));
        }
        // A path not in the list must report false.
        assertFalse(GameBridge.hasSdkClass("com.cocos.game.sdks.Other"));
        // Same instance, not just an equal one: the wrapper must hold the activity the controller
        // launched.
        assertSame(activity, SDKWrapper.shared().getActivity());
    }
}
