/*
 * Adds an item to the shopping cart with a GET to the "vela.shoppingcart.add" method. The request
 * carries a session id set in the constructor. Three get overloads send the common item, sku,
 * quantity and pre-order fields. Two of them also send an add type, and one of those also sends a
 * group-buy id. The reply is reduced to the "total_results" value as a String.
 */
package com.zalleren.android.request.shoppingcart;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class ShopingCartAddRequest extends VelaJsonObjectRequest
{
    public ShopingCartAddRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_SHOPPINGCART_ADD, resultListener);
        // The session id is attached once at construction, before any get call adds the method
        // parameters.
        this.setSid();
    }

    @Override
    protected String getRequestMethod()
    {
        return "vela.shoppingcart.add";
    }

    /**
     * Basic form: it sends item_id, skus, qty and unique_preorder_id, and no add_type.
     */
    public void get(String item_id, String skus, int qty, int unique_preorder_id)
    {
         this.addRequiredParam("item_id", item_id);
         this.addRequiredParam("skus", skus);
         this.addRequiredParam("qty", qty);
         this.addRequiredParam("unique_preorder_id", unique_preorder_id);

         HttpManager.getInstance().get(this);
    }

    /**
     * Widest form: it adds add_type and sends groupBuyId under the key "group_buy_id".
     */
    public void get(String item_id, String skus, int qty, int unique_preorder_id, int add_type, int groupBuyId)
    {
        this.addRequiredParam("item_id", item_id);
        this.addRequiredParam("skus", skus);
        this.addRequiredParam("qty", qty);
        this.addRequiredParam("unique_preorder_id", unique_preorder_id);
        this.addRequiredParam("add_type", add_type);
        this.addRequiredParam("group_buy_id", groupBuyId);

        HttpManager.getInstance().get(this);
    }

    /**
     * Same as the widest form but without group_buy_id.
     */
    public void get(String item_id, String skus, int qty, int unique_preorder_id, int add_type)
    {
        this.addRequiredParam("item_id", item_id);
        this.addRequiredParam("skus", skus);
        this.addRequiredParam("qty", qty);
        this.addRequiredParam("unique_preorder_id", unique_preorder_id);
        this.addRequiredParam("add_type", add_type);

        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        //{
        //  "total_results": 2,
        //}

        String count = "0";

        try
        {
            JSONObject jo = (JSONObject) jsonObj;
            // optString turns a numeric value into text, so 2 becomes "2". A missing field gives
            // an empty string, not the "0" default, which is kept only if the cast fails.
            count = jo.optString("total_results");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }
}
