package com.zalleren.android.model.ticket;

/**
 * A reason a ticket can be opened for an order; msg is a tip shown for it, and isContinue tells
 * whether the user may go on after the tip.
 */
public class TicketReasonItem {
	public int id;
	public String displayName;
	public String msg;
	public boolean isContinue;
}
