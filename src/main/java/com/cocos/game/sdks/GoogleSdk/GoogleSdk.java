package com.cocos.game.sdks.GoogleSdk;

import android.app.Activity;
import android.util.Log;

import com.cocos.game.SDKClass;
import com.cocos.game.sdks.GoogleSdk.billing.GoogleBilling;

public class GoogleSdk extends SDKClass {
    private final static String TAG = "=======Google: " + GoogleSdk.class.getSimpleName();
    private static GoogleSdk mInstance = null;
    private static final int RC_SIGN_IN = 9001;
    public GoogleBilling googleBilling = null;

    @Override
    public void init(Activity activity) {
        super.init(activity);

        Log.d(TAG, "初始化");
        mInstance = this;

        // Billing is created and initialized during init, before openPay can reach it.
        googleBilling = new GoogleBilling();
        googleBilling.initializeBillingClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up purchases that finished while the app was away.
        googleBilling.checkPendingPurchases();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        googleBilling.destroy();
    }

    /**
     * Only productId is used; productName and money are ignored. Requires init to have set
     * mInstance.
     */
    public static void openPay(String productId, String productName, String money) {
        mInstance.googleBilling.purchaseProduct(productId);
    }
}
