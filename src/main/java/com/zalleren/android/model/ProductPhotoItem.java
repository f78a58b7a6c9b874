/*
 * Holds one product photo with its review image, customer name and photo, flags and an approval
 * value.
 */
package com.zalleren.android.model;

import java.io.Serializable;

public class ProductPhotoItem implements Serializable
{
	public ReviewImgs reviewImg;
	public String customerName;
	public String customerPhotoUrl;
	public boolean isUserReviewPhoto;
	public boolean isBigImageLoaded;
	public int approved;
	
	public ProductPhotoItem()
	{
		reviewImg = new ReviewImgs();
	}
}
