/*
 * Removes one item or several items from the user's favorites and parses the reply into a
 * FavoriteRemoveStatus. The sid is set in the constructor, and removeItem or removeItems adds the
 * id parameter and queues the request.
 */
package com.zalleren.android.request.favorite;

import com.zalleren.android.model.FavoriteRemoveStatus;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class FavoriteRemoveRequest extends VelaJsonObjectRequest {

	public FavoriteRemoveRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_REMOVE, listener);
        setSid();
	}
	public FavoriteRemoveRequest() {
		// A null listener lets callers fire the removal without handling its result.
		this(null);
	}
	
	public void removeItem(String pid) {
		addRequiredParam("item_id",pid);
		HttpManager.getInstance().get(this);
	}

    public void removeItems(String pids) {
        // Multiple ids go in one item_ids string, while removeItem uses item_id.
        addRequiredParam("item_ids",pids);
        HttpManager.getInstance().get(this);
    }

    @Override
	protected Object parseSuccessResult(Object object) {
		JSONObject json = (JSONObject) object;
		FavoriteRemoveStatus status = new FavoriteRemoveStatus();
		// When favorite_times or delete_status is missing, optInt and optBoolean fall back to 0
		// and false.
		status.favorite_times = json.optInt("favorite_times");
		status.delete_status = json.optBoolean("delete_status");
	    return status;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.favorite.remove";
	}

}
