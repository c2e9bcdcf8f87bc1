/*
 * Exposes static device and app helpers that script calls by name, and registers two script
 * events, openAppReview and getGAID, when init runs. Every static helper reaches the Android
 * context through the shared mInstance field, which init sets to the latest instance. Results go
 * back to script either as return values from the static calls or as events dispatched on the game
 * thread. MAXSDK calls getAndroidId during its own setup, so this class's init has to run before
 * that.
 */
package com.cocos.game.sdks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.cocos.game.SDKClass;
import com.cocos.game.utils.CheckNotch;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.services.core.properties.ClientProperties;

import java.io.IOException;

/**
 * Static helpers here read mInstance, so init must have run before script calls any of them, or
 * they throw a NullPointerException.
 */
public class GameBridge extends SDKClass {
    private final static String TAG = GameBridge.class.getSimpleName();

    /**
     * Set by init to the latest instance; the static helpers use its context and mainActive.
     */
    private static GameBridge mInstance;

    public static boolean checkNotch() {
        return CheckNotch.hasNotchScreen(mInstance.getContext());
    }

    public static String getPacketVersionName() {
        try {
            Context context = mInstance.getContext();
            // Reads versionName from the running package's own PackageInfo; if that lookup fails,
            // the method returns an empty string instead.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void exitGame() {
        mInstance.getContext().finish();
    }

    /**
     * sec is in seconds and is converted to milliseconds as a long, so 3 becomes 3000 ms. The
     * 1000L keeps the product from overflowing int for large values.
     */
    public static void vibrator(int sec) {
        Vibrator vibrator = (Vibrator) mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(sec * 1000L);
    }

    public static String getAndroidId() {
        // Reads the device's ANDROID_ID through the activity's content resolver, logs it at error
        // level and returns it unchanged.
        String androidId = Settings.Secure.getString(
                mInstance.mainActive.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        Log.e("Android ID-Java", androidId);
        return androidId;
    }

    public static boolean hasSdkClass(String name) {
        // The answer comes entirely from whether SDKWrapper has a class registered under this
        // name.
        return SDKWrapper.shared().hasClass(name);
    }

    public static String getUserAgent() {
        // Combines hard-coded engine name, version and platform tokens with this device's OS
        // release, model and build ID. For example, release 13 on model X1 gives "... (Linux; U;
        // Android 13; X1 Build/...)".
        return String.format("%s/%s (%s; %s; Android %s; %s Build/%s)",
                "UnityPlayer",
                "2022.3.5f1c1",
                "Linux", "U",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.ID);
    }

    /**
     * Looks up the advertising ID on the caller's thread and blocks until it returns. Each caught
     * failure is only logged and leaves adInfo null, so the method returns an empty string rather
     * than throwing.
     */
    public static String getGAID() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mInstance.getContext());
        } catch (IOException e) {
            Log.e("getGAID", "IOException");

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID", "GooglePlayServicesNotAvailableException");

        } catch (Exception e) {
            Log.e("getGAID", "Exception:" + e.toString());

        }
        String gaid = "";
        if (adInfo != null) {
            gaid = adInfo.getId();
            Log.w("getGAID", "gaid:" + gaid);

        }
		return gaid;
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The group key is appended as given to the end of a fixed deep-link URI whose embedded
        // web URL is already percent-encoded.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        // startActivity throws when no installed app handles the URI; that case returns false
        // instead of propagating.
        try {
            mInstance.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public static void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Unlike joinQQGroup, nothing is caught here, so a failure to start a viewer propagates to
        // the caller.
        mInstance.getContext().startActivity(intent);
    }

    public static void testCrash() {
        LogUtil.d("=====testCrash", "crash");
        // Always throws after logging, so a call never returns normally.
        throw new RuntimeException("Test Crash");
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);

        // Stored before the listeners are registered, so the static helpers work from this point
        // on.
        mInstance = this;

        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        instance.addScriptEventListener("openAppReview", ret -> {
            // Requests review info first and launches the flow only if that request succeeds; a
            // failed request sends nothing back to script.
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> requestReviewFlow = manager.requestReviewFlow();
            requestReviewFlow.addOnCompleteListener(
                    tasks -> {
                        if (tasks.isSuccessful()) {
                            ReviewInfo reviewInfo = tasks.getResult();
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task -> {
                                // REVIEW_COMPLETE goes to script on the game thread whenever the
                                // launch flow completes, whether or not it succeeded, because this
                                // listener never checks the task.
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JsbBridgeWrapper.getInstance().dispatchEventToScript("REVIEW_COMPLETE");
                                    }
                                });
                            });

                        }
                    }
            );
        });
        // Runs on its own thread because the lookup blocks. The answer is an asynchronous
        // "getGAID" event, sent on the game thread: an empty string on the three caught errors, and
        // no event at all when adInfo is null.
        instance.addScriptEventListener("getGAID", ret -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the application context held by ClientProperties rather than the
                        // activity.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ClientProperties.getApplicationContext());

                        if (adInfo != null) {
                            String gaid = adInfo.getId();
                            CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID", gaid));
                        }
                    } catch (IOException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID", ""));
                        Log.e(TAG, "IOException: " + e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID", ""));
                        Log.e(TAG, "GooglePlayServicesNotAvailableException: " + e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID", ""));
                        Log.e(TAG, "GooglePlayServicesRepairableException: " + e.getMessage());
                    }
                }
            }).start();

        });
    }
}
