/*
 * Holds the category id, name and icon for one top navigation entry.
 */
package com.zalleren.android.model;

public class HomeTopNavData {
	public String categoryId;
	public String categoryName;
	public String categoryIcon;
}
