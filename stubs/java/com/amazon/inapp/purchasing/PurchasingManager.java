/*
 * Stand-in for Amazon in-app purchasing (PurchasingManager), written from the project's callers.
 * There is no Amazon store here: it answers unpaid. A purchase request comes back to the
 * registered observer, on the main thread, as a PurchaseResponse with the status FAILED.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PurchasingManager {

	private static final String TAG = "PurchasingManager";
	private static BasePurchasingObserver observer;
	private static int nextRequestId = 1;

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static synchronized String initiateGetUserIdRequest() {
		String requestId = String.valueOf(nextRequestId++);
		Log.i(TAG, "user id request " + requestId + ": no Amazon account here");
		return requestId;
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		final String requestId = String.valueOf(nextRequestId++);
		final BasePurchasingObserver o = observer;
		Log.i(TAG, "purchase request " + requestId + " sku=" + sku + ": unpaid, FAILED");
		if (o == null)
			return requestId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				o.onPurchaseResponse(new PurchaseResponse(requestId,
						PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}
}
