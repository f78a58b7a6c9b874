/*
 * Holds one tracking checkpoint: number, time and message text.
 */
package com.zalleren.android.model.Order;

import java.io.Serializable;

public class Tracking implements Serializable{
	public String tracking_number;
	public String checkpoint_time;
	public String message;
}
