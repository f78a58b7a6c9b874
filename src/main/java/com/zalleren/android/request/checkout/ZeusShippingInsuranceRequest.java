/*
 * Sends the checkout update for the shipping-insurance, duty and tariff-insurance choices and
 * turns the reply into the checkout model. The caller builds it with a listener and then calls
 * get, which collects every parameter and queues the request on the shared HttpManager. When the
 * call succeeds, parseSuccessResult hands the reply to
 * ZeusCheckOutDetailRequest.parserCheckOutModel, so this endpoint returns the same shape as the
 * checkout detail request.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class ZeusShippingInsuranceRequest extends ZeusJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("ZeusShippingAddressRequest");

    public ZeusShippingInsuranceRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ZEUS_SHIPPING_INSURANCE_GET,  listener);
    }

    public void get(boolean shipping_duty_selected, boolean ship_insurance_selected, boolean is_hd, boolean part_storecredit_mark, String sm_code, String snapshot_id, boolean tax_duty_selected, int unique_preorder_id, boolean isSmAlternative) {
        // The session key is sent only when handleSessionKey returns a non-empty value; otherwise
        // the parameter is left out entirely.
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if(!TextUtils.isEmpty(sessionkey))
            addRequiredParam("sessionkey", sessionkey);
        addRequiredParam("unique_preorder_id", unique_preorder_id);
        // The sid comes from stored preferences at send time, not from the caller.
        addRequiredParam("sid", FileUtil.loadString("pref_sid"));
        addRequiredParam("insurance_selected", ship_insurance_selected);
        addRequiredParam("duty_selected", shipping_duty_selected);
        addRequiredParam("sm_code", sm_code);
        addRequiredParam("tariff_insurance_selected", tax_duty_selected);
        addRequiredParam("part_storecredit_mark", part_storecredit_mark);
        addRequiredParam("is_hd", is_hd);
        addRequiredParam("snapshot_id", snapshot_id);
        // Of these last four parameters only vela_9638 depends on the caller; the other three are
        // always sent as 1.
        addRequiredParam("vela_9638", isSmAlternative);
        addRequiredParam("vela_8078", 1);
        addRequiredParam("vela_8742", 1);
        addRequiredParam("setDefaultPayment", 1);
        // Every parameter must be added before this line, because this call queues the request for
        // sending.
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return ZeusCheckOutDetailRequest.parserCheckOutModel(object);
    }

    @Override
    protected String getRequestMethod() {
        // Only this path and the request type set this class apart from ZeusShippingMethodRequest.
        return "/checkout/shippingInsurance/update";
    }

}
