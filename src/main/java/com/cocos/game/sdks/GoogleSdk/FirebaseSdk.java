/*
 * Registers two script events at init that forward to Firebase Analytics for the activity. One
 * fetches the app instance ID and sends it back as a getAppInstanceId event. The other sets the
 * analytics user ID from the script's argument.
 */
package com.cocos.game.sdks.GoogleSdk;

import android.app.Activity;

import com.cocos.game.SDKClass;
import com.cocos.game.utils.LogUtil;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseSdk extends SDKClass {

    @Override
    public void init(Activity activity) {
        super.init(activity);

        LogUtil.d("FirebaseSdk", "初始化");

        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        //获取app_instance_id
        instance.addScriptEventListener("getAppInstanceId", ret -> {
            LogUtil.d("Installations", "getAppInstanceId");
            // The ID arrives asynchronously. A failed task is reported as an empty string, so
            // script gets a reply on both success and failure.
            FirebaseAnalytics.getInstance(activity).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String appInstanceId;
                    if (task.isSuccessful()) {
                        appInstanceId = task.getResult();
                        LogUtil.d("FirebaseAnalytics", "getAppInstanceId: " + appInstanceId);
                    } else {
                        appInstanceId = "";
                        LogUtil.e("FirebaseAnalytics", "Unable to get Installation ID");
                    }

                    // Dispatched straight from the completion callback, not wrapped in
                    // runOnGameThread as the other bridge classes do.
                    instance.dispatchEventToScript("getAppInstanceId", appInstanceId);
                }
            });
        });

        instance.addScriptEventListener("Firebase_SetUserId", ret -> {
            LogUtil.d("===Firebase:", ret);
            // The script's argument is passed unchanged as the user ID.
            FirebaseAnalytics.getInstance(activity).setUserId(ret);
        });
    }
}
