/*
 * Uploads an avatar as an octet stream to the upload host and returns the first element of the
 * JSON array reply. The constructor asks for a JSON reply through the return_type body field.
 */
package com.zalleren.android.request.upload;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.OctetStreamUploadRequest;
import com.zalleren.android.request.RequestResultListener;

import org.json.JSONArray;

public class AvatarUploaderRequest extends OctetStreamUploadRequest {

	public AvatarUploaderRequest(RequestResultListener listener) {
		super(listener);
		this.addStringBody("return_type", "json");
	}

	@Override
	protected String getUrl() {
		// The host is looked up from the match interface on every call, so the URL follows
		// whatever upload host is current.
		return String.format("http://%s/avatar_uploader/upload.php",
				MatchInterfaceFactory.getMatchInterface().getUploadHost());
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		try {

			JSONArray infoList = (JSONArray) object;
			// An empty array, or a reply that fails the cast, yields null, which the listener must
			// handle.
			if (infoList.length() > 0) {
				return infoList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
