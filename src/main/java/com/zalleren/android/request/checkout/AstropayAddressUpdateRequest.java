/*
 * Sends the Astropay billing-address update for a preorder as a GET and hands a
 * CreditcardBillingDetail back as the success value.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class AstropayAddressUpdateRequest extends VelaJsonObjectRequest {
    public AstropayAddressUpdateRequest(RequestResultListener mRequestResultListener) {
        super(RequestType.TYPE_CHECKOUT_ASTROPAY_ADDRESS_UPDATE, mRequestResultListener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.astropay.address.update";
    }

    /**
     * Sets all three parameters as required before the request is queued through the HttpManager
     * singleton, so they must be filled before the send call.
     */
    public void get(String id, String address, String fid) {
        addRequiredParam("unique_preorder_id", id);
        addRequiredParam("billing_address", address);
        addRequiredParam("billing_address_id", fid);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        // The response body is not read; the result is a newly built CreditcardBillingDetail, or
        // null if its constructor throws.
        CreditcardBillingDetail mCreditcardBillingDetail = null;
        try {
            mCreditcardBillingDetail = new CreditcardBillingDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCreditcardBillingDetail;
    }
}
