package com.zalleren.android.model.CheckOut;

/**
 * A limited reward usable at checkout; description holds the server's "desc".
 */
public class LimitRewardItem {
	public String amount;
	public String description;
	public String limit_amount;
	public String snapshot_id;
}
