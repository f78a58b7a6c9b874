/*
 * Queries the stock range and processing time for one overseas SKU combination and turns the reply
 * into an OverseaSkuItem carrying a day-range label. Country params are added in the constructor.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.model.OverseaSkuItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONObject;

public class ItemsOverseaSkuGet extends ZeusJsonObjectRequest {

    public ItemsOverseaSkuGet(RequestResultListener listener) {
        super(RequestType.TYPE_ITEMS_OVERSEASKU_GET, listener);
        addCountryOptionalParams();
    }

    public void get(String itemId, String skuCombine) {
        addRequiredParam("itemId", itemId);
        addRequiredParam("attributes", skuCombine);
        // useConfig and quantity are sent as the constant 1 on every call.
        addRequiredParam("useConfig", 1);
        addRequiredParam("quantity", 1);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        OverseaSkuItem info = null;
        JSONObject data = (JSONObject) object;
        if (null != data) {
            info = new OverseaSkuItem();
            String timeTemp = "";
            int stockQuantityMax = 0;
            int stockQuantityMin = 0;
            // processTime and overseaSku must both be present, and both times must be numeric
            // strings. There is no catch here, so a missing object or an unparsable number throws
            // out of this method.
            JSONObject processTime = data.optJSONObject("processTime");
            Long minProcessTime = Long.parseLong(processTime.optString("minProcessTime"));
            Long maxProcessTime = Long.parseLong(processTime.optString("maxProcessTime"));
            JSONObject osku = data.optJSONObject("overseaSku");
            // Missing stock keys read as 0.
            stockQuantityMax = osku.optInt("stockQuantityMax");
            stockQuantityMin = osku.optInt("stockQuantityMin");
            // Times are in milliseconds, and one day is 86,400,000. A max of one day or less gives
            // "1". Otherwise the min and max are cut to whole days: min 172,800,000 and max
            // 432,000,000 give " 2-5 ", with a space on each side.
            if (maxProcessTime <= 1000l * 60l * 60l * 24l) {
                timeTemp += "1";
            } else {
                timeTemp += " " + (int) (minProcessTime / (1000l * 60l * 60l * 24l)) + "-" + (int) (maxProcessTime / (1000l * 60l * 60l * 24l))
                        + " ";
            }
            info.stockQuantityMax = stockQuantityMax;
            info.stockQuantityMin = stockQuantityMin;
            info.time = timeTemp;
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "/items/getOverseaSku";
    }
}
