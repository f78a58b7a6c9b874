/*
 * Fetches the free-shipping products for the index page and returns them as an ArrayList of
 * ProductInfo, filtered by the same two AppUtil checks as the best-deals list.
 */
package com.zalleren.android.request.index;

import android.text.TextUtils;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页免费运费
 */
public class FreeShippingRequest extends VelaJsonObjectRequest {

    public FreeShippingRequest(RequestResultListener listener) {
        super(RequestType.TYPE_INDEX_FREESHIPPING_GET, listener);
        setSid();
    }

    public void get(String fields) {
        // TextUtils.isEmpty is true for both null and empty fields, so no fields parameter is sent
        // in either case.
        if (!TextUtils.isEmpty(fields)) {
            addRequiredParam("fields", fields);
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        ArrayList<ProductInfo> list = null;
        try {
            JSONObject info = (JSONObject) object;
            // If free_shipping_items is missing, length() is called on null and throws a
            // NullPointerException, which the catch turns into a null result.
            JSONArray jsonArray = info.optJSONArray("free_shipping_items");
            list = new ArrayList<ProductInfo>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ProductInfo productInfo = ProductInfo.parseItem(jsonObject);
                // A product is kept only when both AppUtil checks return false; if every item is
                // dropped, an empty list is returned.
                if (!AppUtil.isNudityProduct(productInfo) && !AppUtil.isOutofStockOrSoldOut(productInfo)) {
                    list.add(productInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through the loop discards the items already collected and yields
            // null instead of a partial list.
            list = null;
        }

        return list;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.index.freeshipping.get";
    }

}
