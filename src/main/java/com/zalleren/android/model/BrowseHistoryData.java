package com.zalleren.android.model;

/**
 * One row of the local browse history: product id, view count and last visit (ms).
 */
public class BrowseHistoryData {
	public String pid;
	public int times;
	public long visitTime;
}
