/*
 * Fetches the best-deals products and returns them as an ArrayList of ProductInfo, with some
 * products filtered out. get() adds fields only when it is non-null and sends the request through
 * HttpManager.
 */
package com.zalleren.android.request.index;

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
 * 热销
 */
public class BestDealsRequest extends VelaJsonObjectRequest {

    public BestDealsRequest(RequestResultListener listener) {
        super(RequestType.TYPE_INDEX_BESTDEALS_GET, listener);
        setSid();
    }

    public void get(String fields) {
        // Only null is skipped here, so an empty string is still sent as fields.
        if (fields != null) {
            addRequiredParam("fields", fields);
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        ArrayList<ProductInfo> list = null;
        try {
            JSONObject info = (JSONObject) object;
            // If best_deals_items is missing, optJSONArray gives null and the length call below
            // throws; the catch then makes the result null.
            JSONArray jsonArray = info.optJSONArray("best_deals_items");

            // The capacity is the raw item count, and the list can end up shorter after filtering.
            list = new ArrayList<ProductInfo>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ProductInfo productInfo = ProductInfo.parseItem(jsonObject);
                // Products flagged by AppUtil.isNudityProduct or AppUtil.isOutofStockOrSoldOut are
                // skipped, so the result can be empty even when the server sent items.
                if(AppUtil.isNudityProduct(productInfo))
                    continue;
                if(AppUtil.isOutofStockOrSoldOut(productInfo))
                    continue;
                list.add(productInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.index.bestdeals.get";
    }

}
