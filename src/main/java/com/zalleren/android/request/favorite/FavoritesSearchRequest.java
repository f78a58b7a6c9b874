/*
 * Asks which of the given item ids are in the user's favorites and returns those ids as a HashSet
 * of strings. The session key is added when the request is built, and get adds the ids and queues
 * it.
 */
package com.zalleren.android.request.favorite;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesSearchRequest extends ZeusJsonObjectRequest {

	public FavoritesSearchRequest(RequestResultListener listener) {
		super(RequestType.TYPE_FAVORITES_SEARCH, listener);
		// The session key is read once at construction, so a request object keeps the key that was
		// current when it was created.
		addRequiredParam("sessionkey", AppUtil.handleSessionKey(AppUtil.getAppContext(),0, null));
	}

	public void get(String itemIds) {
		addRequiredParam("itemIds", itemIds);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
	    try {
	    	JSONObject json = (JSONObject)object;
	    	// getJSONArray throws when favorites_item_ids is missing, and the catch below then
	    	// returns null, so null means a malformed reply while an empty set means no favorites
	    	// matched.
	    	JSONArray array = json.getJSONArray("favorites_item_ids");
			HashSet<String> set = new HashSet<String>(array.length());
			for (int i = 0, l = array.length(); i < l; i++) {
				String pid = array.optString(i);
				// Duplicate ids in the reply collapse to one entry in the set.
				set.add(pid);
			}
		    return set;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return null;
	}

	@Override
	protected String getRequestMethod() {
		return "/favorites/search";
	}

}
