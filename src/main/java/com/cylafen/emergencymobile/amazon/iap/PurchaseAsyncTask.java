/*
 * Processes one Amazon purchase response off the callback thread. On a successful status it
 * reports the bought SKU to the native library, refreshes campaigns and missions, and returns
 * true. Any other status is logged and returns false.
 */
package com.cylafen.emergencymobile.amazon.iap;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.cylafen.emergencymobile.utility.NativeLibrary;

public class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
    @Override
    protected Boolean doInBackground(final PurchaseResponse... params) {

        final PurchaseResponse purchase = params[0];

        switch (purchase.getPurchaseRequestStatus()) {

            case SUCCESSFUL:
                if (!NativeLibrary.reportCampaignWasBought(purchase.getReceipt().getSku())) {
                    Log.e("Billing", "A puchased item was not found!");
                }

                // The refresh still runs when the SKU was not recognized.
                NativeLibrary.getCampaignsAndMissions();

                return true;

            default:
                Log.i("purchase", "purchase failed");
                return false;
        }
    }
}
