/*
 * Parses a reply whose info field must be a JSON array, keeping code, result and error_msg in a
 * RequestResult.
 */
package com.zalleren.android.request;

import org.json.JSONObject;

public abstract class ZeusInfoJsonArrayRequest extends ZeusJsonObjectRequest {
  public ZeusInfoJsonArrayRequest(RequestType requestType, RequestResultListener listener) {
    super(requestType, listener);
  }

  @Override
  protected RequestResult parseRequestResult(JSONObject object) {
    RequestResult result;
    try {
      result = new RequestResult();
      result.code = object.optInt("code");
      result.result = object.optString("result");
      if ("success".equals(result.result)) {
        // Only the exact result "success" reads info; getJSONArray throws when info is missing or
        // not an array, and the catch then returns null.
        result.info = object.getJSONArray("info");
      } else {
        result.errorMsg = object.optString("error_msg");
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  }
}
