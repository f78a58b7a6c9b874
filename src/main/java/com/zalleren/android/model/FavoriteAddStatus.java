package com.zalleren.android.model;

/**
 * Reply to adding a favourite: whether it was added and the product's new favourite count.
 */
public class FavoriteAddStatus {
	public boolean add_status;
	public int favorite_times;
}
