package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.PaidStore;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity under Robolectric as the device would, and plays the script's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
    public static final String ANDROID_ID = "5f2b7c9d1e3a4b60";

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    /** Forgets the singletons that a previous game in this JVM left behind. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{SDKWrapper.class, JsbBridgeWrapper.class, AppsFlyerLib.class, AppLovinSdk.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PaidStore.clear();
    }

    /** Launches the game, with the Uri as the launch intent's data where one is given. */
    protected AppActivity start(String uri) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        controller = Robolectric.buildActivity(AppActivity.class, intent).create().start().resume();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The script sends an event; what is due on the main looper then runs. */
    protected static void send(String event, String payload) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, payload);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payloads of each event of that name that reached the script, in order. */
    protected static List<String> received(String event) {
        List<String> payloads = new ArrayList<>();
        List<String[]> sent = JsbBridgeWrapper.getInstance().toScript;
        synchronized (sent) {
            for (String[] e : sent) {
                if (e[0].equals(event)) {
                    payloads.add(e[1]);
                }
            }
        }
        return payloads;
    }
}
