/*
 * Adds one item or several items to the user's favorites and parses the reply into a
 * FavoriteAddStatus. The sid is set at construction, and addItem or addItems then adds the id
 * parameter and queues the request.
 */
package com.zalleren.android.request.favorite;

import com.zalleren.android.model.FavoriteAddStatus;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.Track;

import org.json.JSONObject;

public class FavoriteAddRequest extends VelaJsonObjectRequest {

	public FavoriteAddRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_ADD, listener);
		setSid();
	}
	public FavoriteAddRequest() {
		// Passes a null listener, for callers that send the add without handling a result.
		this(null);
	}

	public void addItem(String pid) {
		addRequiredParam("item_id", pid);
		HttpManager.getInstance().get(this);
		
		// The wishlist app event is logged only for single-item adds, after the request is queued,
		// whether or not it later succeeds; addItems logs nothing.
		Track.getSingleton().getAppEventsLogger().logEvent("fb_mobile_add_to_wishlist");
	}


	public void addItems(String pids) {
		addRequiredParam("item_ids", pids);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		JSONObject json = (JSONObject) object;
		FavoriteAddStatus status = new FavoriteAddStatus();
		// optInt and optBoolean give 0 and false when a field is missing.
		status.favorite_times = json.optInt("favorite_times");
		status.add_status = json.optBoolean("add_status");
	    return status;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.favorite.add";
	}

}
