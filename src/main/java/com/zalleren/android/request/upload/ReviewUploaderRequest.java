/*
 * Uploads review images to the product uploader endpoint and turns the JSON array reply into one
 * pipe-separated string. The constructor requests a JSON reply, and send posts the request through
 * HttpManager.
 */
package com.zalleren.android.request.upload;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.OctetStreamUploadRequest;
import com.zalleren.android.request.RequestResultListener;

import org.json.JSONArray;

public class ReviewUploaderRequest extends OctetStreamUploadRequest {

	public ReviewUploaderRequest(RequestResultListener listener) {
		super(listener);
		this.addStringBody("return_type", "json");
	}

	public void send() {
		HttpManager.getInstance().post(this);
	}

	@Override
	protected String getUrl() {
		return String.format("http://%s/product_uploader/review_upload.php",
				MatchInterfaceFactory.getMatchInterface().getUploadHost());
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		JSONArray jsonArray = (JSONArray) object;
		String imgUris = "";
		// Joins the entries with "|": for example, ["a.jpg","b.jpg"] becomes "a.jpg|b.jpg", and an
		// empty array gives "". There is no try here, so a non-array reply throws
		// ClassCastException out of this method.
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i == 0)
				imgUris += jsonArray.optString(i);
			else
				imgUris += "|" + jsonArray.optString(i);
		}
		return imgUris;
	}
}
