/*
 * Asks whether one item is in the user's favorites and parses the reply into an IsMyFavorite
 * holding the favorite count and the favorited flag.
 */
package com.zalleren.android.request.favorite;

import com.zalleren.android.model.IsMyFavorite;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class FavoriteIsMyRequest extends VelaJsonObjectRequest {

	public FavoriteIsMyRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_ISMY, listener);
		// The sid is set at construction, so it is in place before get adds the item id.
		setSid();
	}

	public void get(String pid) {
		addRequiredParam("item_id",pid);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		JSONObject json = (JSONObject) object;
		IsMyFavorite status = new IsMyFavorite();
		// A missing field gives 0 for the count and false for the flag, so a reply without
		// is_favorited reads as not favorited.
		status.favorite_times = json.optInt("favorite_times");
		status.is_favorited = json.optBoolean("is_favorited");
	    return status;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.favorite.isMy";
	}

}
