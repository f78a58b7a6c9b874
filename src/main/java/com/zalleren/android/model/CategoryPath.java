package com.zalleren.android.model;

/**
 * One step of a category's path from the top category down.
 */
public class CategoryPath {
	public String categories_id;
	public String categories_name;
}
