/*
 * Deletes a draft order identified by a pre-order id and returns the server's message text. get
 * sends the id and a session key from the two-argument handleSessionKey overload, then submits
 * through HttpManager.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class OrderDeleteDraftOderRequest extends ZeusJsonObjectRequest
{
    
    public OrderDeleteDraftOderRequest(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_DELETE_DRAFT_ORDER_GET, listener);
    }
    
    public void get(String preOrderId)
    {
        addRequiredParam("pre_order_id", preOrderId);
        // Uses the handleSessionKey(0, null) overload, not the three-argument call used by the
        // other requests shown here.
        addRequiredParam("sessionkey", AppUtil.handleSessionKey(0, null));
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        String obj = null;
        try
        {
            JSONObject info = (JSONObject)object;

            // A missing "message" gives an empty string. A failed cast leaves obj null.
            obj = info.optString("message");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return obj;
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "/orders/deleteDraftOrder";

    }
    
}
