/*
 * Fetches one page of the user's favorites and returns them as a list of ProductInfo, leaving out
 * nudity products and products that are out of stock or sold out. get sets the paging parameters
 * and an optional field list, then queues the request. parseSuccessResult returns null for a null
 * reply, a reply without favorite_items, or any exception during parsing.
 */
package com.zalleren.android.request.favorite;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesGetRequest extends VelaJsonObjectRequest {

	public FavoritesGetRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITES_GET, listener);
		setSid();
	}

	public void get(int page_no, int page_size, String fields) {
		addRequiredParam("page_no", page_no);
		addRequiredParam("page_size", page_size);
		// A null fields value omits the parameter, so the server's default field set applies.
		if (fields != null) {
			addRequiredParam("fields", fields);
		}
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
	    try {
	    	JSONObject json = (JSONObject)object;
	    	if( json != null ){
	    		ArrayList<ProductInfo> items = new ArrayList<ProductInfo>();
	    		JSONArray jarry = json.optJSONArray("favorite_items");
	    		if( jarry != null ){
	    			for( int i = 0; i < jarry.length(); i++){
	    				JSONObject jobj = jarry.optJSONObject(i);
	    				ProductInfo item = ProductInfo.parseItem(jobj);
	    				// skip nudity and unavailable products
	    				if( !AppUtil.isNudityProduct(item) && !AppUtil.isOutofStockOrSoldOut(item) )
	    					items.add(item);
	    			}
	    			return items;
	    		}

	    	}
		} catch (Exception e) {
			// Any parsing error, including a reply that is not a JSONObject, ends in a null
			// result.
			e.printStackTrace();
		}
	    return null;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.favorites.get";
	}

}
