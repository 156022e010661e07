/*
 * Stand-in for the store's in-app billing service, which is not rebuilt here. It answers as a
 * store would for a user who has bought nothing: no product owned, and a buy intent for any
 * product. Only a test's own call to markOwned makes a product owned. Nothing in the app binds it:
 * under Robolectric a test registers it for the billing bind intent, as the device's store would
 * answer.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> owned = new ArrayList<>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void markOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("ITEM_ID", sku)
                .putExtra("DEVELOPER_PAYLOAD", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return answer;
    }
}
