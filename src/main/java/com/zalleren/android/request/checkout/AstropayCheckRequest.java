/*
 * Posts an Astropay payment check and turns the reply into a CybersourceIframeCheckModel that
 * names the API the caller should call next. post copies each key of the given JSON object into
 * the inherited request body with URL-encoded values, then sends it through HttpManager.
 * parseSuccessResult reads payment_response.api and, for follow-up calls, the preorder or order
 * id.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.model.CheckOut.CybersourceIframeCheckModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class AstropayCheckRequest extends VelaJsonObjectRequest {
    private JSONObject mObj;

    public AstropayCheckRequest(RequestResultListener requestResultListener) {
        super(RequestType.TYPE_CHECKOUT_ASTROPAY_CHECK, requestResultListener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.astropay.payment.check";
    }

    /**
     * Keeps the caller's object, but builds the body only while the inherited obj field is still
     * null, so a second post on the same instance resends the first body unchanged.
     */
    public void post(JSONObject obj) {
        this.mObj = obj;
        Iterator it = obj.keys();
        // The request body is built once from the URL-encoded values
        if (this.obj == null) {
            this.obj = new JSONObject();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = obj.optString(key);
                try {
                    // The value's bytes are re-read as UTF-8 and then URL-encoded, so "a b"
                    // becomes "a+b"; if encoding fails for a key, the stack trace is printed and
                    // that key is left out of the body.
                    this.obj.put(key, URLEncoder.encode(new String(value.getBytes(), "UTF-8"),
                            "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        CybersourceIframeCheckModel mCybersourceIframeCheckModel = new
                CybersourceIframeCheckModel();
        JSONObject data = (JSONObject) result;
        JSONObject payment_response = data.optJSONObject("payment_response");
        mCybersourceIframeCheckModel.api = payment_response.optString("api");
        // Parameters are read only when api is non-empty and is not the success-detail call.
        // order_id is filled only when api is "vela.order.get"; otherwise the model keeps just api
        // and unique_preorder_id.
        if ((!TextUtils.isEmpty(mCybersourceIframeCheckModel.api)) && (!mCybersourceIframeCheckModel
                .api.equals("vela.checkout.success.detail.get"))) {
            JSONObject parameters = payment_response.optJSONObject("parameters");
            mCybersourceIframeCheckModel.unique_preorder_id =
                    parameters.optString("unique_preorder_id");
            if (mCybersourceIframeCheckModel.api.equals("vela" +
                    ".order.get")) {
                mCybersourceIframeCheckModel.order_id =
                        parameters.optString("order_id");
            }
        }
        return mCybersourceIframeCheckModel;
    }
}
