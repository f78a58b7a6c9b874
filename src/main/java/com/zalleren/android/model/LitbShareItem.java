package com.zalleren.android.model;

/**
 * One share target on the share panels: its label and icon drawable id.
 */
public class LitbShareItem {
	public String name;
	public int drawable;

	public LitbShareItem(String name, int drawable) {
		this.name = name;
		this.drawable = drawable;
	}
}
