/*
 * Fetches the ticket reasons for a given order status and order, and turns the JSON array reply
 * into TicketReasonItem objects. A caller builds the request with a listener and then calls get.
 * get adds the session key, the order parameters and the stored language code, then hands the
 * request to HttpManager as a GET. The reply comes back through parseSuccessResult, which builds
 * the list the listener receives.
 */
package com.zalleren.android.request.tickets;

import com.zalleren.android.model.ticket.TicketReasonItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusInfoJsonArrayRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketReasonsByOrderStatusGet extends ZeusInfoJsonArrayRequest {

	public TicketReasonsByOrderStatusGet(RequestResultListener listener) {
		super(RequestType.TYPE_TICKET_REASONS_GET, listener);
	}

	@Override
	protected String getRequestMethod() {
		return "/ticket/getTicketReasonsByOrderStatus";
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		// The list is created before the try, so a parse failure partway through returns the items
		// already added rather than null.
		ArrayList<TicketReasonItem> ticketReasonsList = new ArrayList<TicketReasonItem>();

		try {

			JSONArray infoList = (JSONArray) object;

			for (int i = 0; i < infoList.length(); i++) {
				JSONObject info = (JSONObject) infoList.get(i);

				TicketReasonItem ticketReasonItem = new TicketReasonItem();
				ticketReasonItem.displayName = info.optString("displayName");
				// A missing id becomes -1, which still passes the id filter below, so that item is
				// kept.
				ticketReasonItem.id = info.optInt("id", -1);

				// tip is optional; without it, msg and isContinue keep the item's defaults.
				JSONObject tip = info.optJSONObject("tip");
				if (tip != null) {
					ticketReasonItem.msg = tip.optString("msg");
					ticketReasonItem.isContinue = tip.optBoolean("continue",
							false);
				}

				if (ticketReasonItem.id != 2) {
					// the reason with id 2 is left out of the list
					ticketReasonsList.add(ticketReasonItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ticketReasonsList;
	}

	public void get(int orderStatusId, String orderId) {

		String sessionkey = AppUtil.handleSessionKey(null, 0, "");

		this.addRequiredParam("sessionkey", sessionkey);
		this.addRequiredParam("order_status_id", orderStatusId);
		this.addRequiredParam("order_id", orderId);

		// The language code is read from preferences under pref_language and sent as read, without
		// a check.
		String language = FileUtil.loadString("pref_language");
		this.addRequiredParam("language_code", language);

		HttpManager.getInstance().get(this);
	}
}
