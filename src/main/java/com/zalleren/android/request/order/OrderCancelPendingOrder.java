/*
 * Cancels a pending order on the server and returns the server's message text. get sends the order
 * id and the session key through HttpManager, and parseSuccessResult reads the "message" field of
 * the reply.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class OrderCancelPendingOrder extends ZeusJsonObjectRequest
{
    
    public OrderCancelPendingOrder(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_DELETE_DRAFT_ORDER_GET, listener);
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "/orders/cancelPendingOrder";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        String obj = null;
        try
        {
            JSONObject info = (JSONObject)object;
            
            // optString gives an empty string when "message" is absent. null is returned only when
            // the cast or the field access throws.
            obj = info.optString("message");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return obj;
    }
    
    public void get(String order_id)
    {
        String sessionKey = AppUtil.handleSessionKey(null, 0, "");
        addRequiredParam("order_id", order_id);
        // The session key is added even when it is empty, unlike the message-center requests,
        // which skip an empty key.
        addRequiredParam("sessionkey", sessionKey);
        HttpManager.getInstance().get(this);
    }
    
}
