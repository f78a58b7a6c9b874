package com.zalleren.android.model;

/**
 * The category a search word maps to. categoryLevel 1 is a top category.
 */
public class BigWords {
	public String categoryID;
	public String categoryName;
	public String categoryUrl;
	public int categoryLevel;
}
