/*
 * Fetches a page of orders and keeps each order whose latest status matches the localized pending
 * label, with no cap on how many. It builds on the parent's plain constructor, so no status_ids
 * parameter is sent. Because parsing is overridden here, the parent's two-order cap never applies.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingOrdersGetRequest extends OrdersGetRequest
{
    
    public PendingOrdersGetRequest(RequestResultListener listener)
    {
        super(listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "vela.orders.get";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        List<Order> orders = null;
        try
        {
            JSONObject info = (JSONObject)object;
            JSONArray oArray = info.optJSONArray("orders");
            orders = new ArrayList<Order>();
            for (int i = 0; i < oArray.length(); i++)
            {
                JSONObject o = oArray.optJSONObject(i);
                Order order = new Order(o);
                String pending = BoxApplication.getInstance().getString(R.string.ORDER_STATE_PENDING);
                // Filtering happens on the client after the page arrives, so a page of 20 orders
                // may yield fewer than 20 pending ones, or none.
                if (pending.equals(order.order_latest_status.get(0)))
                {
                    orders.add(order);
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any exception the partial list is thrown away and null is returned.
            orders = null;
        }
        return orders;
    }
    
    @Override
    public void get(int page_no, int page_size)
    {
        addRequiredParam("page_no", page_no);
        addRequiredParam("page_size", page_size);
        HttpManager.getInstance().get(this);
    }
    
}
