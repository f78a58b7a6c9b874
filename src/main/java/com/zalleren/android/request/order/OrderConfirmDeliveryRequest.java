/*
 * Confirms delivery of an order or package and returns the server's message text. get sends the
 * session key as a required parameter and the order and package ids as optional ones, then
 * submits. parseSuccessResult pulls out "message".
 */
package com.zalleren.android.request.order;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class OrderConfirmDeliveryRequest extends ZeusJsonObjectRequest
{
    
    public OrderConfirmDeliveryRequest(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_CONFIRMDELIVERY_GET, listener);
    }
    
    public int get(String order_id, String package_id)
    {
        String sessionKey = AppUtil.handleSessionKey(null, 0, "");
        addRequiredParam("sessionkey", sessionKey);
        addOptionalParam("order_id", order_id);
        addOptionalParam("package_id", package_id);
        HttpManager.getInstance().get(this);
        // The returned 0 is fixed and says nothing about the outcome. The result comes later
        // through parseSuccessResult.
        return 0;
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "/orders/confirmDelivery";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        
        try
        {
            JSONObject info = (JSONObject)object;
            if (info != null)
            {
                String str = info.optString("message");
                return str;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Reached when the response object is null or parsing throws. A present object with no
        // "message" returns an empty string instead.
        return null;
        
    }
    
}
