/*
 * Pages through one supplier's recommended products within a top category, sorted by sortBy, and
 * returns the ones fit to show as a ProductInfo list.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierProductsZeusRequest extends ZeusJsonObjectRequest {
    public SupplierProductsZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEMS_SUPPLIER_PRODUCTS, listener);
    }

    public void get(String topCategoryId, int supplierID, int pageNo, int pageSize, String sortBy) {
        addRequiredParam("topCategoryId", topCategoryId);
        addRequiredParam("supplierId", supplierID);
        addRequiredParam("pageNo", pageNo);
        addRequiredParam("pageSize", pageSize);
        addRequiredParam("sort_by", sortBy);
        // is_big_words true, isModule false and is_groupbuy true are fixed for every call. Paging
        // uses the keys pageNo and pageSize here, not the page_no and page_size of the other item
        // requests.
        addRequiredParam("is_big_words", true);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            JSONObject data = (JSONObject) object;
            if (data != null) {
                JSONArray productRetrenchedInfoDtos = data.optJSONArray("productRetrenchedInfoDtos");
                // A null reply, a missing or empty productRetrenchedInfoDtos array, or any
                // exception returns null. A non-empty array whose items are all filtered out
                // returns an empty list instead.
                if (productRetrenchedInfoDtos != null && productRetrenchedInfoDtos.length() > 0) {
                    ArrayList<ProductInfo> info = new ArrayList<ProductInfo>();
                    for (int i = 0; i < productRetrenchedInfoDtos.length(); i++) {
                        JSONObject itemJson = productRetrenchedInfoDtos.optJSONObject(i);
                        ProductInfo product = ProductInfo.parseItem(itemJson);

                        // Nudity and out-of-stock or sold-out products are dropped, e.g. 10
                        // entries with 2 sold out give a list of 8.
                        if (AppUtil.isNudityProduct(product) || AppUtil.isOutofStockOrSoldOut(product)) {
                            continue;
                        }
                        info.add(product);
                    }
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getRequestMethod() {
        return "/items/getSupplierRecommend";
    }
}
