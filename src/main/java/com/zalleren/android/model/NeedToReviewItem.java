package com.zalleren.android.model;

/**
 * A shipped product the user has not reviewed yet. productInfo is filled in later from a product
 * query matched on productId.
 */
public class NeedToReviewItem {
	public String productId;
	public String packageId;
	public String orderId;
	public String dateAdded;
	public ProductInfo productInfo;
}
