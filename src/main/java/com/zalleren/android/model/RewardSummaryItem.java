package com.zalleren.android.model;

/**
 * One line of the rewards summary, all values as strings.
 */
public class RewardSummaryItem {
	public String amount;
	public String currency;
	public String currency_order;
	public String display_txt;
	public String link;
}
