/*
 * Sends the checkout update for a newly chosen shipping method and parses the reply into the
 * checkout model with ZeusCheckOutDetailRequest.parserCheckOutModel. The caller constructs it with
 * a listener and calls get, which gathers all current checkout selections and queues the request
 * on HttpManager. It sends the same parameter set as the shipping-insurance update, so a change to
 * one parameter list usually belongs in both.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class ZeusShippingMethodRequest extends ZeusJsonObjectRequest {
    public ZeusShippingMethodRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ZEUS_UPDATE_SHIPPING_METHOD_GET, listener);
    }

    public void get(boolean shipping_duty_selected, boolean ship_insurance_selected, boolean is_hd, boolean part_storecredit_mark, String sm_code, String snapshot_id, boolean tax_duty_selected, int unique_preorder_id, boolean isSmAlternative) {
        // An empty or null session key means the sessionkey parameter is not sent at all.
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if(!TextUtils.isEmpty(sessionkey))
            addRequiredParam("sessionkey", sessionkey);
        addRequiredParam("unique_preorder_id", unique_preorder_id);
        // sid is loaded from preferences here rather than being passed in.
        addRequiredParam("sid", FileUtil.loadString("pref_sid"));
        addRequiredParam("insurance_selected", ship_insurance_selected);
        addRequiredParam("duty_selected", shipping_duty_selected);
        addRequiredParam("sm_code", sm_code);
        addRequiredParam("tariff_insurance_selected", tax_duty_selected);
        addRequiredParam("part_storecredit_mark", part_storecredit_mark);
        addRequiredParam("snapshot_id", snapshot_id);
        addRequiredParam("is_hd", is_hd);
        // vela_8078, vela_8742 and setDefaultPayment are fixed at 1 on every call, while vela_9638
        // carries isSmAlternative.
        addRequiredParam("vela_8078", 1);
        addRequiredParam("vela_9638", isSmAlternative);
        addRequiredParam("vela_8742", 1);
        addRequiredParam("setDefaultPayment", 1);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return ZeusCheckOutDetailRequest.parserCheckOutModel(object);
    }

    @Override
    protected String getRequestMethod() {
        // Endpoint for the shipping-method change.
        return "/checkout/shipping/update";
    }
}
