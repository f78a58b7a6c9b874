/*
 * Serializable holder for a checkout callback: order and preorder ids, result code and message,
 * and items with invalid attributes.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;
import java.util.HashMap;

public class CallbackModel implements Serializable {

	public String order_id;

	public String api;

	public String unique_preorder_id;

	public String source;

	public String result_message;

	public int result_code;
	
	public HashMap<String, String> itemsWithInvalidAttributes;

}
