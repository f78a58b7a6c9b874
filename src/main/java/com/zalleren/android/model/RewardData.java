/*
 * Holds reward entries and reward summaries, with two static parsers that each map one JSON object
 * to one item. Both parsers return null for null input, and neither fills the two lists.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class RewardData {

	public ArrayList<RewardItem> rewardList = new ArrayList<RewardItem>();
	public ArrayList<RewardSummaryItem> summaryList = new ArrayList<RewardSummaryItem>();

	public static RewardItem parseRewardItem(JSONObject infoItem) {
		RewardItem item = null;
		if (infoItem == null) {
			item = null;
		} else {
			item = new RewardItem();
			item.expire_date = infoItem.optString("expire_date");
			item.expire_tip = infoItem.optString("expire_tip");
			item.action_link = infoItem.optString("action_link");
			item.amount_txt = infoItem.optString("amount_txt");
			item.type = infoItem.optString("type");
			// description is read from the "desc" key and falls back to "".
			item.description = infoItem.optString("desc","");
		}
		return item;
	}
	public static RewardSummaryItem parseRewardSummaryItem(JSONObject infoItem) {
		RewardSummaryItem item = null;
		if (infoItem == null) {
			item = null;
		} else {
			item = new RewardSummaryItem();
			item.amount = infoItem.optString("amount");
			item.currency = infoItem.optString("currency");
			// currency_order is kept as text, not as a number, so any ordering by it must convert
			// it first.
			item.currency_order = infoItem.optString("currency_order");
			item.display_txt = infoItem.optString("display_txt");
			item.link = infoItem.optString("link");
		}
		return item;
	}

}
