package com.zalleren.android.model.CheckOut;

/**
 * The gateway page for a card/bank payment; result_message is shown when isSuccess is false.
 */
public class GCUrlModel {
	public boolean isSuccess;
	public String gc_addon_url;
	public String gc_addon_return_url;
	public String result_message;
}
