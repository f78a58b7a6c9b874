/*
 * Reads the shopping cart for a pre-order id through the "vela.shoppingcart.get" method, with a
 * session id set at construction. parseSuccessResult builds a ShoppingCartListBean. It fills the
 * bean from the cart_items and special_offers arrays as CartItems, the messages array as raw JSON
 * strings, total_results, and the cart_totals array as OrderTotal objects. The nested Message type
 * and parseMessage turn one of those stored message strings back into its text and params.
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

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopingCartListRequest extends VelaJsonObjectRequest
{
    public ShopingCartListRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_SHOPPINGCART_GET, resultListener);
        this.setSid();
    }

    @Override
    protected String getRequestMethod()
    {
        return "vela.shoppingcart.get";
    }
    
    /**
     * unique_preorder_id is the only parameter. The cart returned is the one for that pre-order.
     */
    public void get(int unique_preorder_id)
    {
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
            // The null check in the loop condition lets a missing array add nothing instead of
            // failing.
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
                // Each message is kept as JSON text. A JSONObject is serialized through the New
                // Relic instrumentation helper. parseMessage can later turn the text back into a
                // Message.
                listBean.messages.add(joitem instanceof JSONObject ? JSONObjectInstrumentation.toString(joitem) : joitem.toString());
            }
            // A missing total_results gives 0.
            listBean.total_results = jo.optInt("total_results");
            
            array = jo.optJSONArray("cart_totals");
            
            for(int i = 0; array != null && i< array.length(); i++)
            {
                joitem = array.optJSONObject(i);
                // One OrderTotal is built from each entry, in array order.
                OrderTotal orderTotal = new OrderTotal(joitem);
                if(orderTotal != null)
                {
                    listBean.cart_totals.add(orderTotal);
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return listBean;
    }
    
    /**
     * Text and params pulled from one stored cart message string.
     */
    public static class Message implements Serializable
    {
        public String text;
        public String params;
    };
    
    /**
     * Parses a string stored in the bean's messages list. It returns null when the string is not
     * valid JSON, and empty fields when the keys are missing.
     */
    public static Message parseMessage(String jsonString)
    {
        
        Message message = null;
        try
        {
            message = new Message();
            // The New Relic wrapper parses the string into a JSONObject and throws on bad input,
            // which leads to the null return.
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);
            message.params = jsonObject.optString("params");
            message.text = jsonObject.optString("text");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            message = null;
        }
        
        return message;
    }
 
}
