package com.zalleren.android.request.shoppingcart;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShopingCartRemoveRequest extends VelaJsonObjectRequest
{
    public ShopingCartRemoveRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_SHOPPINGCART_REMOVE, resultListener);
        this.setSid();
    }

    @Override
    protected String getRequestMethod()
    {
        return "vela.shoppingcart.remove";
    }

    /**
     * Removes the cart line cart_item_key; qty is the quantity it held.
     */
    public void get(String cart_item_key, int qty, int unique_preorder_id)
    {
        this.addRequiredParam("cart_item_key", cart_item_key);
        this.addRequiredParam("qty", qty);
        this.addRequiredParam("unique_preorder_id", unique_preorder_id);

        HttpManager.getInstance().get(this);
    }

    /**
     * The caller reloads the cart afterwards, so the answer's info is passed on as it came.
     */
    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        return jsonObj;
    }
}
