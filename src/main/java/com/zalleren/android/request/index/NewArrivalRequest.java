/*
 * Requests one page of new-arrival products for a category and returns the products that pass the
 * AppUtil filters as an ArrayList of ProductInfo. get() sends the page parameters through
 * HttpManager, and parseSuccessResult reads new_arrivals_items.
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
 * 首页新品
 */
public class NewArrivalRequest extends VelaJsonObjectRequest {

    public NewArrivalRequest(RequestResultListener listener) {
        super(RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET, listener);
        setSid();
    }

    public void get(String cid, int pageNo, int pageSize, String fields) {
        // cid, page_no and page_size are sent on every call, while fields is added only when it is
        // neither null nor empty.
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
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
            // Without new_arrivals_items, the length call throws and the result is null. That
            // differs from the empty list returned when all items are filtered out.
            JSONArray jsonArray = info.optJSONArray("new_arrivals_items");

            // Unlike the other index requests, this list is not presized.
            list = new ArrayList<ProductInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ProductInfo productInfo = ProductInfo.parseItem(jsonObject);
                // A product is kept only when neither AppUtil.isNudityProduct nor
                // AppUtil.isOutofStockOrSoldOut returns true.
                if (!AppUtil.isNudityProduct(productInfo) && !AppUtil.isOutofStockOrSoldOut(productInfo)) {
                    list.add(productInfo);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning null here also discards every product parsed before the item that failed.
            list = null;
        }

        return list;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.recommend.newarrivals.get";
    }

}
