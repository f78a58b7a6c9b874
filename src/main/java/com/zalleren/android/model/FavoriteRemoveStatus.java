package com.zalleren.android.model;

/**
 * Reply to removing a favourite: whether it was removed and the product's new favourite count.
 */
public class FavoriteRemoveStatus {
	public boolean delete_status;
	public int favorite_times;
}
