/*
 * Fetches a customer's nickname and default name, and caches whichever one should be displayed.
 * get adds the stored session key, the customer id and the country parameters, then sends a GET.
 * parseSuccessResult builds a NickNameAndDefaultName through its parseProductPhotoItem factory and
 * writes the chosen name to pref_nickname_or_defaultname.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.model.NickNameAndDefaultName;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class GetNickNameAndDefaultNameRequest extends ZeusJsonObjectRequest {

	public GetNickNameAndDefaultNameRequest(RequestResultListener listener) {
		super(RequestType.TYPE_NICKNAME_AND_DEFAULTNAME, listener);
	}

	public void get(int customerId) {
		this.addRequiredParam("sessionkey",
				FileUtil.loadString("pref_sessionkey"));
		this.addRequiredParam("customerId", customerId);
		this.addRequiredParam("app_secret", "YOUR_APP_SECRET");
		this.addCountryOptionalParams();
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/users/nicknameAndDefaultName";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		// If the cast or the parse throws, this empty item is what remains, so the caching below
		// still runs on its fields.
		NickNameAndDefaultName item = new NickNameAndDefaultName();
		try {
			JSONObject info = (JSONObject) object;

			item = NickNameAndDefaultName.parseProductPhotoItem(info);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The literal string "null" also counts as empty: {"nickname":"null","default_name":"x"}
		// caches "x".
		if (TextUtils.isEmpty(item.nickname) || "null".equals(item.nickname)) {
			// if nickname empty, save default_name as nickname
			FileUtil.saveString("pref_nickname_or_defaultname",
					item.default_name);
		} else {
			FileUtil.saveString("pref_nickname_or_defaultname",
					item.nickname);
		}

		return item;
	}
}
