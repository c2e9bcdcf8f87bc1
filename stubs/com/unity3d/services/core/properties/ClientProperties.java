// Stand-in for Unity Ads' client properties: the application context, which the AppLovin MAX
// stand-in sets when it initializes (as the mediated Unity Ads adapter would).
package com.unity3d.services.core.properties;

import android.content.Context;

public class ClientProperties {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
