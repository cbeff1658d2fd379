/*
 * Stand-in for Amazon in-app purchasing's BasePurchasingObserver, written from the project's
 * callers: the observer that PurchasingManager answers.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {

	protected final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
