/*
 * Common contract for store items: a product name, an item type and a purchased flag that can be
 * read and set.
 */
package com.cylafen.emergencymobile.utility;

public interface PurchaseableItem {
	public String getProductName();
	public String getItemtype();
	public boolean isPurchased();
	public void setPurchases(boolean bought);
}
