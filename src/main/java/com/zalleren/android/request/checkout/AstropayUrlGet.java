/*
 * Asks the server for the Astropay payment URL for a preorder and card, passing a return URL, and
 * parses the reply into an AstropayModel holding the URL and a detail text.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CheckOut.AstropayModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class AstropayUrlGet extends VelaJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("AstropayUrlGet");

    public AstropayUrlGet(RequestResultListener mRequestResultListener) {
        super(RequestType.TYPE_ASTROPAY_URL_GET, mRequestResultListener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.astropay.url.get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        JSONObject data = (JSONObject) result;
        // url is taken from the nested addon object and keeps the model's default when addon is
        // absent; detail is read from the top level and is an empty string if missing.
        JSONObject addon = data.optJSONObject("addon");
        AstropayModel mAstropayModel = new AstropayModel();
        if (addon != null) {
            mAstropayModel.url = addon.optString("url");
        }
        mAstropayModel.detail = data.optString("detail");
        return mAstropayModel;
    }

    /**
     * The int id is sent as unique_preorder_id together with the card id and return URL, and the
     * request then goes out as a GET.
     */
    public void get(int id,String cardId,String url) {
        addRequiredParam("unique_preorder_id", id);
        addRequiredParam("card_id",cardId);
        addRequiredParam("return_url",url);
        HttpManager.getInstance().get(this);
    }

}
