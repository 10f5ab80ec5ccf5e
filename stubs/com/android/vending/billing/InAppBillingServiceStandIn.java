/*
 * Stand-in for Google Play's billing service, which is not rebuilt here: a test binds it through
 * Robolectric in place of the real service. It answers unpaid. Its buy intent opens nothing and
 * no purchase comes of it; only a test's own call can deliver a purchase result to the app.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    /** The action of the buy intent; nothing on the device handles it. */
    private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final Context context;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        Intent purchase = new Intent(ACTION_PURCHASE);
        purchase.putExtra("ITEM_ID", sku);
        purchase.putExtra("PACKAGE_NAME", packageName);
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}
