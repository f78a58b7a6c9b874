/*
 * Fetches a page of the user's orders and turns them into Order models. The plain constructor asks
 * for all orders. The two-argument constructor adds status_ids "1", and when its flag is true it
 * makes parseSuccessResult keep at most two orders whose latest status matches the localized
 * pending label. get adds the paging values and submits. Subclasses use the plain constructor and
 * override parsing to filter on one status.
 */
package com.zalleren.android.request.order;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersGetRequest extends VelaJsonObjectRequest
{
    /**
     * Set only by the two-argument constructor and read only in parseSuccessResult.
     */
    private boolean mIsGetPengdingOrder = false;

    public OrdersGetRequest(RequestResultListener listener)
    {
        super(RequestType.TYPE_ORDER_ORDERS_GET, listener);
        setSid();
    }

    public OrdersGetRequest(RequestResultListener listener,
            boolean isGetPengdingOrder)
    {
        this(listener);
        // status_ids is added whatever the value of isGetPengdingOrder.
        addRequiredParam("status_ids", "1");
        mIsGetPengdingOrder = isGetPengdingOrder;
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
            if (mIsGetPengdingOrder) {
                int count = 0; // only return 2 pending orders
                for (int i = 0; i < oArray.length(); i++)
                {
                    JSONObject o = oArray.optJSONObject(i);
                    Order order = new Order(o);
                    // The pending label comes from the app's string resources and is compared with
                    // the first entry of order_latest_status. A match therefore needs the server
                    // text to equal the current resource value.
                    String pending = BoxApplication.getInstance().getString(R.string.ORDER_STATE_PENDING);
                    if (pending.equals(order.order_latest_status.get(0))) {
                        orders.add(order);
                        count++;
                    }
                    // Scanning stops once two pending orders are found. For example, with pending
                    // orders at positions 0, 3 and 5, orders 0 and 3 are returned and position 5
                    // is never parsed.
                    if (count >= 2) {
                        break;
                    }
                }
            } else {
                for (int i = 0; i < oArray.length(); i++)
                {
                    JSONObject o = oArray.optJSONObject(i);
                    
                    orders.add(new Order(o));
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure throws away the partial list and returns null.
            orders = null;
        }
        return orders;
    }
    
    public void get(int page_no, int page_size)
    {
        addRequiredParam("page_no", page_no);
        addRequiredParam("page_size", page_size);
        HttpManager.getInstance().get(this);
    }
    
}
