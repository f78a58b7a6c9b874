/*
 * Fetches the daily-deals homepage data and builds a DailyDealsData from the reply when it is a
 * non-empty JSON array. get adds the customer id only for a stored user and queues the request;
 * any other reply passes through unchanged.
 */
package com.zalleren.android.request.deals;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.DailyDealsData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyDealsHomepageGet extends ZeusJsonObjectRequest {
	
	private static final ILogger logger = LoggerFactory.getLogger(DailyDealsHomepageGet.class.getSimpleName());
	
	public DailyDealsHomepageGet(RequestResultListener listener) {
		super(RequestType.TYPE_DAILYDEALS_HOMEPAGE_GET, listener);
	}
	
	public void get(){
		// A stored id of 0 is treated as no known user, so customer_id is omitted and the request
		// goes without it.
		int customer_id = FileUtil.loadInt("pref_user_id");
		if( customer_id != 0){
			addRequiredParam("customer_id", customer_id);
		}
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/homepages/dailydeals/get";
	}
	
	@Override
	protected Object parseSuccessResult(Object object) {
		if( object instanceof JSONArray ){
			JSONArray jarry  = (JSONArray)object;
			if( jarry.length() > 0 ){
				
				int len = jarry.length();
				DailyDealsData data = new DailyDealsData();
				DailyDealsData.DealsItemList list = new DailyDealsData.DealsItemList();
				for( int i = 0; i < len; i++ ){
					JSONObject jobj = jarry.optJSONObject(i);
					// Entries that parseItemList returns as null are skipped, so a 3-element array
					// with one unparsable entry yields a DailyDealsData holding 2 lists.
					DailyDealsData.DealsItemList tmp = DailyDealsData.parseItemList(jobj);
					if( tmp != null){
						data.items_list.add(tmp);
					}
				}
				return data;
			}
		}
		// A non-array reply or an empty array comes back as the raw object, not as a
		// DailyDealsData.
		return object;
	}

}
