/*
 * A campaign that can be bought: its purchased state is the same flag as its unlocked state, so
 * isPurchased reads it and setPurchases writes it.
 */
package com.cylafen.emergencymobile.utility;

public class PurchaseableCampaign extends Campaign implements PurchaseableItem {

	private String productName;

	public PurchaseableCampaign(String name,String productName, boolean unlocked) {
		super(name,unlocked);
		this.productName = productName;
	}

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public boolean isPurchased() {
		return this.isUnlocked();
	}

	/**
	 * Uses the case-insensitive lookup in Campaign. Null comes back both when no campaign matches
	 * and when the match is a plain Campaign.
	 */
	public static PurchaseableCampaign getPurchaseableCampaign(String displayName){
		Campaign c =  Campaign.getCampaign(displayName);
		if(c instanceof PurchaseableCampaign){
			return (PurchaseableCampaign)c;
		}
		return null;
	}

	@Override
	public String getItemtype() {
		return "fehler code";
	}

	@Override
	public void setPurchases(boolean bought) {
		this.setUnlocked(bought);
		
	}

}
