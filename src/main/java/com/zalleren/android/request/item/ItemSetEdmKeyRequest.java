/*
 * Sends a product id and a discount key to the vela set-discountkey method with GET. The parent
 * gets a null listener, setSid runs in the constructor before any params are added, and
 * parseSuccessResult hands back the reply unchanged.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

/**
 * vela.item.set.discountkey
 * 
 */
public class ItemSetEdmKeyRequest extends VelaJsonObjectRequest {
    public ItemSetEdmKeyRequest() {
        super(RequestType.TYPE_ITEM_SET_EDMKEY, null);
        setSid();
    }

    public void get(String pid, String edmKey) {
        addRequiredParam("product_id", pid);
        addRequiredParam("discount_key", edmKey);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return object;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.set.discountkey";
    }
}
