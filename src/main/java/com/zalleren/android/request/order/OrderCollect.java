/*
 * Sends an invoice number to the orders collect method and ignores the content of the reply. get
 * sets the single invoice_number parameter and submits the request through HttpManager.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class OrderCollect extends VelaJsonObjectRequest
{
    
    public OrderCollect(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_PP_ORDERS_COLLECT_GET, listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "vela.paypalsdk.orders.collect";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        // Always returns null, so the response body is never read. Only whether the call succeeded
        // carries any information.
        return null;
    }
    
    public void get(String invoice_number)
    {
        addRequiredParam("invoice_number", invoice_number);
        HttpManager.getInstance().get(this);
    }
    
}
