/*
 * Reports that online payment for an order has finished. get sends the order id and submits
 * through HttpManager.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class OrderOnlinePaymentRequest extends VelaJsonObjectRequest
{
    
    public OrderOnlinePaymentRequest(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_ONLINEPAY_COMPLETE_GET, listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "vela.order.onlinepayment.complete";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        // The response object is passed on unchanged, so callers must read the raw reply
        // themselves.
        return object;
    }
    
    public void get(String orderId)
    {
        addRequiredParam("order_id", orderId);
        HttpManager.getInstance().get(this);
    }
    
}
