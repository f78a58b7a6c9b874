/*
 * Requests the products bought along with a given item, one page at a time, through the vela
 * ultimatelybuy method, and wraps the ones fit to show in UltimatelyBuy. setSid runs in the
 * constructor before any params are added.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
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
 * vela.item.ultimatelybuy.get
 * 
 */
public class ItemUltimatelyBuyGetRequest extends VelaJsonObjectRequest {
    /**
     * Holder for the parsed list; parseSuccessResult creates it only when the reply had at least
     * one item entry.
     */
    public static class UltimatelyBuy {
        public ArrayList<ProductInfo> items;
    }

    protected static final ILogger logger = LoggerFactory.getLogger("ItemUltimatelyBuyGetRequest");

    public ItemUltimatelyBuyGetRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET, listener);
        setSid();
    }

    public void get(String pid, int pageNo, int pageSize, boolean isRecommend) {
        addRequiredParam("item_id", pid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("newLike", isRecommend);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        UltimatelyBuy info = null;
        try {
            JSONObject data = (JSONObject) object;
            // Items are read from under ultimately_buy when that object exists, otherwise from a
            // top-level items array, so both reply shapes parse the same way.
            JSONObject ub = data.optJSONObject("ultimately_buy");
            JSONArray ultimatelybuyArray;
            if (ub == null){
                ultimatelybuyArray = data.optJSONArray("items");
            }else {
                ultimatelybuyArray = ub.optJSONArray("items");
            }
            // A missing or empty array returns null. When every entry is filtered out, the wrapper
            // still comes back, holding an empty list.
            if (ultimatelybuyArray != null && ultimatelybuyArray.length() > 0) {
                info = new UltimatelyBuy();
                ArrayList<ProductInfo> items = new ArrayList<ProductInfo>(ultimatelybuyArray.length());
                for (int i = 0; i < ultimatelybuyArray.length(); i++) {
                    JSONObject item = ultimatelybuyArray.optJSONObject(i);
                    ProductInfo p = ProductInfo.parseItem(item);
                    // Nudity and out-of-stock or sold-out products are skipped, so the list can be
                    // shorter than the array.
                    if (AppUtil.isNudityProduct(p) || AppUtil.isOutofStockOrSoldOut(p)) { // 去除几种有问题的产品.
                        continue;
                    }
                    items.add(p);
                }
                info.items = items;
                data.optInt("total_results");
            }
        } catch (Exception e) {
            // A reply that is not a JSONObject, or any other parse error, gives null.
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.ultimatelybuy.get";
    }
}
