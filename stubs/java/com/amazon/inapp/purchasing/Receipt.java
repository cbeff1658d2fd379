/*
 * Stand-in for Amazon in-app purchasing's Receipt (the proof of a paid item). The
 * PurchasingManager stand-in answers unpaid, so it never makes one.
 */
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
