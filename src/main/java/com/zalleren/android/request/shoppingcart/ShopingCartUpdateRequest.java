/*
 * Changes the quantity of one cart line through the "vela.shoppingcart.update" method and returns
 * the updated cart. The request sends the line key, the new and old quantities and the pre-order
 * id, with a session id set at construction. The reply is parsed into a ShoppingCartListBean. That
 * parse reads cart_items, special_offers, messages, total_results and cart_totals in the same way
 * as the cart list request.
 */
package com.zalleren.android.request.shoppingcart;

import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.ShoppingCartListBean;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopingCartUpdateRequest extends VelaJsonObjectRequest
{
    public ShopingCartUpdateRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_SHOPPINGCART_UPDATE, resultListener);
        this.setSid();
    }

    @Override
    protected String getRequestMethod()
    {
        return "vela.shoppingcart.update";
    }

    /**
     * cart_item_key names the cart line. old_qty is sent next to the new qty.
     */
    public void get(String cart_item_key, int qty, int old_qty, int unique_preorder_id)
    {
        this.addRequiredParam("cart_item_key", cart_item_key);
        this.addRequiredParam("qty", qty);
        this.addRequiredParam("old_qty", old_qty);
        this.addRequiredParam("unique_preorder_id", unique_preorder_id);
        
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        //{
        //  "total_results": 2,
        //}

        ShoppingCartListBean listBean = new ShoppingCartListBean();
        
        try
        {
            JSONObject jo = (JSONObject) jsonObj;
            
            JSONArray array = jo.optJSONArray("cart_items");
            
            JSONObject joitem;
            // A missing cart_items array adds nothing, because of the null test in the loop
            // condition.
            for(int i = 0; array != null && i< array.length(); i++)
            {
                joitem = array.optJSONObject(i);
                listBean.cart_items.add(CartItem.parseCartItem(joitem));
            }
            
            array = jo.optJSONArray("special_offers");
            for(int i = 0; array != null && i< array.length(); i++)
            {
                joitem = array.optJSONObject(i);
                listBean.special_offers.add(CartItem.parseCartItem(joitem));
            }
            
            array = jo.optJSONArray("messages");
            for(int i = 0; array != null && i< array.length(); i++)
            {
                joitem = array.optJSONObject(i);
                // Messages are kept as JSON text, the same form the cart list request stores for
                // parseMessage.
                listBean.messages.add(joitem instanceof JSONObject ? JSONObjectInstrumentation.toString(joitem) : joitem.toString());
            }
            // optInt gives 0 when the field is missing.
            listBean.total_results = jo.optInt("total_results");
            
            array = jo.optJSONArray("cart_totals");
            
            for(int i = 0; i< array.length(); i++)
            {
                joitem = array.optJSONObject(i);
                // Each cart_totals entry becomes one OrderTotal, in array order.
                OrderTotal orderTotal = new OrderTotal(joitem);
                if(orderTotal != null)
                {
                    listBean.cart_totals.add(orderTotal);
                }
            }

        }
        catch(Exception e)
        {
            // A failure partway through still returns the bean with the sections already parsed.
            e.printStackTrace();
        }

        return listBean;
    }
    
}
