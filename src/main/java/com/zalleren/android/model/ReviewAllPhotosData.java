/*
 * Serializable holder for a total count, review entries and user photos, with no parsing of its
 * own.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewAllPhotosData implements Serializable {

	public int mTotal;

	public ArrayList<ReviewAllPhotosItemData> mProductReviewList;

	public ArrayList<ProductPhotoItem> mUserReviewPhotos;
}
