/*
 * Receives Amazon in-app purchasing callbacks: purchase responses are logged and handed to a
 * PurchaseAsyncTask, while item data responses get no handling here.
 */
package com.cylafen.emergencymobile.amazon.iap;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

public class MyObserver extends BasePurchasingObserver {

    public MyObserver(final Context context) {
        super(context);
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {

    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.i("purchase", "purchase response recieved: " + purchaseResponse);
        // A new task is created for each response, because an AsyncTask instance can be executed
        // only once.
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

}
