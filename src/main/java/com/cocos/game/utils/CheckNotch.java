package com.cocos.game.utils;

import android.app.Activity;
import android.os.Build;

public class CheckNotch {
    /**
     * True when the platform reports a display cutout for the activity's screen (API 29 and up).
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }
}
