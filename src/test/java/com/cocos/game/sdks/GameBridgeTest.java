/*
 * Launches the game before each test, then calls GameBridge's static helpers and events and checks
 * their effect on the emulated device. The effects checked are notch state, version, Android id,
 * user agent, vibration, finishing, view intents, a forced crash, the advertising id and the
 * review event.
 */
package com.cocos.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.cocos.game.StartedGame;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class GameBridgeTest extends StartedGame {
    @Before
    public void launch() {
        start(null);
    }

    @Test
    public void deviceHelpersAnswerFromTheDevice() {
        assertFalse(GameBridge.checkNotch());
        assertEquals("1.0.0", GameBridge.getPacketVersionName());
        assertEquals(ANDROID_ID, GameBridge.getAndroidId());
        // Built from the running Build release, model and id fields around a fixed prefix.
        assertEquals("UnityPlayer/2022.3.5f1c1 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + " Build/" + Build.ID + ")", GameBridge.getUserAgent());
    }

    @Test
    public void exitGameFinishesAndVibratorVibratesForSeconds() {
        GameBridge.vibrator(2);
        // The argument is in seconds: 2 becomes 2000 ms of vibration.
        assertEquals(2000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        GameBridge.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlAndJoinQQGroupStartViewIntents() {
        GameBridge.openUrl("https://example.org/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        assertTrue(GameBridge.joinQQGroup("key42"));
        // The key is expected at the very end of the URL-encoded data string of the started
        // intent.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dkey42"));
        // From here Robolectric checks whether any activity resolves an intent, and none does. The
        // same call then returns false instead of true.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(GameBridge.joinQQGroup("key42"));
    }

    @Test
    public void testCrashThrows() {
        assertEquals("Test Crash", assertThrows(RuntimeException.class, GameBridge::testCrash).getMessage());
    }

    @Test
    public void gaidIsEmptyOnTheMainThreadAndTheIdElsewhereAndByEvent() throws Exception {
        // Called on the main thread the id comes back empty. Called from another thread it is
        // filled in.
        assertEquals("", GameBridge.getGAID());
        AtomicReference<String> id = new AtomicReference<>();
        Thread thread = new Thread(() -> id.set(GameBridge.getGAID()));
        thread.start();
        thread.join();
        assertFalse(id.get().isEmpty());

        send("getGAID", "");
        // The event's reply arrives asynchronously, so this polls up to 100 times with 50 ms
        // between tries, 5 seconds at most.
        for (int i = 0; i < 100 && received("getGAID").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(id.get(), received("getGAID").get(0));
    }

    @Test
    public void openAppReviewCompletes() {
        send("openAppReview", "");
        assertEquals(1, received("REVIEW_COMPLETE").size());
    }
}
