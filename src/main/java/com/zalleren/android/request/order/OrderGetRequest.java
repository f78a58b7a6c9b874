/*
 * Fetches the details of a single order and wraps the "order" object of the reply in an Order
 * model. get sends the order id, the unique pre-order id and a fixed vela_8742 value of 1, then
 * submits through HttpManager.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.model.Order.Order;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class OrderGetRequest extends VelaJsonObjectRequest
{
    public OrderGetRequest(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_DETAIL_GET, listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "vela.order.get";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        Order order = null;
        try
        {
            JSONObject info = (JSONObject)object;
            JSONObject order1 = info.optJSONObject("order");
            // When the reply has no "order" object, Order is built from null. If that or the cast
            // throws, the method returns null.
            order = new Order(order1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return order;
    }
    
    public void get(String preOrderId, String orderId)
    {
        addRequiredParam("order_id", orderId);
        addRequiredParam("unique_preorder_id", preOrderId);
        addRequiredParam("vela_8742", 1);
        HttpManager.getInstance().get(this);
    }
}
