/*
 * Stand-in for Amazon in-app purchasing's PurchaseResponse, written from the project's callers:
 * the answer to a purchase request, with its request status and, when paid, its receipt.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL,
		FAILED
	}

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/**
	 * Null unless the purchase was successful.
	 */
	public Receipt getReceipt() {
		return receipt;
	}

	@Override
	public String toString() {
		return "PurchaseResponse(requestId=" + requestId + ", status=" + status + ")";
	}
}
