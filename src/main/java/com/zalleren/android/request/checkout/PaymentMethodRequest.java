/*
 * Sends the new payment method and insurance choices for a preorder. The reply is parsed with
 * CheckOutDetailRequest's checkout-model parser, so the listener receives a refreshed checkout
 * model. gift_package and duty_selected are always sent with fixed values.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

/**
 * Description : 
 *      更新支付方式/保险状态
 */
public class PaymentMethodRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("PaymentMethodRequest");

    public PaymentMethodRequest( RequestResultListener listener) {
        super(RequestType.TYPE_UPDATE_PAYMENT_METHOD_GET, listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod() {
        return "vela.checkout.payment.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * Insurance choices are passed as ints and sent unchanged. pm_code is sent exactly as given,
     * with no mapping of card codes.
     */
    public void get(String unPreorderId,int shipInsuranceChecked, int insuranceDutyChecked ,
            String pm_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("pm_code", pm_code);
        
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        // Add request
        HttpManager.getInstance().get(this);

    }
    

}
