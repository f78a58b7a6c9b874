package com.zalleren.android.model.CheckOut;

/**
 * A limited reward of the Zeus checkout; snapshot_id and expire_date are numbers here.
 */
public class ZeusLimitRewardItem {
	public String amount;
	public String currency;
	public String limit_amount;
	public long snapshot_id;
	public long expire_date;
	public boolean valid;
}
