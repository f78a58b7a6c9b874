package com.zalleren.android.model;

import java.util.ArrayList;

/**
 * The home page's top navigation categories. new_categories is used when set, else categories.
 */
public class ZeusTopNavCatsItem {
	public ArrayList<HomeTopNavData> new_categories;
	public ArrayList<HomeTopNavData> categories;
}
