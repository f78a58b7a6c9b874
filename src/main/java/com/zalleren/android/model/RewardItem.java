package com.zalleren.android.model;

/**
 * One reward of the user. expire_date is "yyyy-MM-dd"; expire_tip is set when it expires soon.
 */
public class RewardItem {
	public String expire_date;
	public String expire_tip;
	public String action_link;
	public String amount_txt;
	public String type;
	public String description;
}
