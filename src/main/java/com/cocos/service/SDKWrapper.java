/*
 * Keeps one process-wide wrapper that loads each SDK class named in CLASS_PATHS by reflection and
 * gives it its class path and the activity. It keeps the ones that were created in a list, in
 * CLASS_PATHS order. Each activity callback then runs through that list in the same order via
 * each(), so earlier SDKs always see an event first. init must be called before any forwarding
 * method, otherwise the list is empty and those calls do nothing. hasClass answers whether a given
 * path was created successfully.
 */
package com.cocos.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.game.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Creates the SDK classes by name, keeps them, and hands each activity lifecycle callback on to
 * every one of them.
 */
public class SDKWrapper {
    /**
     * Both the per-class "init ..." entry and the "cannot create ..." entry use this tag. The
     * start test reads the entries back under it.
     */
    private static final String TAG = "SDKWrapper";
    // GameBridge comes first: MAXSDK reads GameBridge.getAndroidId() while it starts.
    private static final String[] CLASS_PATHS = {
            "com.cocos.game.sdks.GameBridge",
            "com.cocos.game.sdks.AppFlverSdk",
            "com.cocos.game.sdks.GoogleSdk.FirebaseSdk",
            "com.cocos.game.sdks.GoogleSdk.GoogleSdk",
            "com.cocos.game.sdks.MAXSDK.MAXSDK",
    };
    /**
     * Created lazily on the first shared() call and kept for the rest of the process, so later
     * calls all reach the same list and activity.
     */
    private static SDKWrapper mInstance;

    private Activity activity;
    /**
     * Holds only the instances whose creation and init both returned, in CLASS_PATHS order. A
     * class that failed to load is absent, and hasClass reports it as missing.
     */
    private final List<SDKInterface> sdkClasses = new ArrayList<>();

    public static SDKWrapper shared() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Stores the activity before creating any SDK, so getActivity already returns it while each
     * SDK's init runs.
     */
    public void init(Activity activity) {
        this.activity = activity;
        for (String classPath : CLASS_PATHS) {
            try {
                // Needs a public-or-accessible no-argument constructor. A class not implementing
                // SDKInterface throws ClassCastException, which the catch below does not handle.
                SDKInterface sdk = (SDKInterface) Class.forName(classPath).getDeclaredConstructor().newInstance();
                sdk.setClassPath(classPath);
                LogUtil.d(TAG, "init " + classPath);
                sdk.init(activity);
                // Added only after init returns, so while an SDK initialises, the ones before it
                // are already in the list and it is not. An exception thrown from init skips this
                // add and leaves this loop.
                sdkClasses.add(sdk);
            } catch (ReflectiveOperationException e) {
                // A missing class or constructor is logged and skipped. The remaining paths are
                // still tried, so one absent SDK does not stop the others.
                LogUtil.e(TAG, "cannot create " + classPath + ": " + e);
            }
        }
    }

    /**
     * Exact string match against each stored class path; for example, "com.cocos.game.sdks.Other"
     * is false because no entry carries it. A null name throws NullPointerException as soon as the
     * list has an entry.
     */
    public boolean hasClass(String name) {
        for (SDKInterface sdk : sdkClasses) {
            if (name.equals(sdk.getClassPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the callback on each stored SDK in list order. An exception from one SDK stops the
     * rest from being called.
     */
    private void each(Consumer<SDKInterface> callback) {
        for (SDKInterface sdk : sdkClasses) {
            callback.accept(sdk);
        }
    }

    public void onStart() { each(SDKInterface::onStart); }

    public void onResume() { each(SDKInterface::onResume); }

    public void onPause() { each(SDKInterface::onPause); }

    public void onStop() { each(SDKInterface::onStop); }

    public void onRestart() { each(SDKInterface::onRestart); }

    public void onDestroy() { each(SDKInterface::onDestroy); }

    public void onBackPressed() { each(SDKInterface::onBackPressed); }

    public void onLowMemory() { each(SDKInterface::onLowMemory); }

    /**
     * These lambdas capture the callback's arguments, so every SDK receives the same Intent,
     * Bundle or Configuration object.
     */
    public void onNewIntent(Intent intent) { each(sdk -> sdk.onNewIntent(intent)); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(sdk -> sdk.onActivityResult(requestCode, resultCode, data));
    }

    public void onConfigurationChanged(Configuration newConfig) { each(sdk -> sdk.onConfigurationChanged(newConfig)); }

    public void onSaveInstanceState(Bundle outState) { each(sdk -> sdk.onSaveInstanceState(outState)); }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        each(sdk -> sdk.onRestoreInstanceState(savedInstanceState));
    }

    public interface SDKInterface {
        void init(Activity activity);

        String getClassPath();

        void setClassPath(String path);

        default void onStart() {}

        default void onResume() {}

        default void onPause() {}

        default void onStop() {}

        default void onRestart() {}

        default void onDestroy() {}

        default void onNewIntent(Intent intent) {}

        default void onActivityResult(int requestCode, int resultCode, Intent data) {}

        default void onBackPressed() {}

        default void onConfigurationChanged(Configuration newConfig) {}

        default void onSaveInstanceState(Bundle outState) {}

        default void onRestoreInstanceState(Bundle savedInstanceState) {}

        default void onLowMemory() {}
    }
}
