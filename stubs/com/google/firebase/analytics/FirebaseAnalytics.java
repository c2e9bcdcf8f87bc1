// Stand-in for Firebase Analytics (an analytics service not rebuilt here): the app instance id,
// the same for the install, as a real Task; setUserId logs the id it would attach to events.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAnalytics {
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        if (!prefs.contains("app_instance_id")) {
            prefs.edit().putString("app_instance_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return Tasks.forResult(prefs.getString("app_instance_id", null));
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "setUserId: " + id);
    }
}
