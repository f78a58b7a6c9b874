/*
 * Requests item views for a set of item ids from /items/itemview/get and returns the ones fit to
 * show as a list of ProductInfo. The array and list overloads funnel into the string overload.
 * Along the way, the ids are encoded by stringArrayToString, the optional flags are added and the
 * request is sent through HttpManager. parseSuccessResult parses each returned item and drops
 * those that AppUtil flags as nudity, out of stock or sold out.
 */
package com.zalleren.android.request.item;

import android.text.TextUtils;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemItemViewGetRequest extends ZeusJsonObjectRequest {

    public ItemItemViewGetRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_VIEW_GET, resultListener);
    }

    /**
     * viewItems is added as given, even when it is empty. fields is added only when it is
     * non-empty, and the rating and HD flags are always sent as false.
     */
    public void get(String viewItems, String fields) {
        addOptionalParam("view_items", viewItems);
        if (!TextUtils.isEmpty(fields)) {
            addOptionalParam("fields", fields);
        }
        addOptionalParam("is_contain_rating", false);
        addOptionalParam("is_hd", false);
        HttpManager.getInstance().get(this);
    }

    public void get(String[] items, String fields) {
        String viewItems = stringArrayToString(items);
        get(viewItems, fields);
    }

    /**
     * A null list throws NullPointerException. An empty list ends up as an empty view_items
     * string.
     */
    public void get(List<String> list, String fields) {
        get(list.toArray(new String[list.size()]), fields);
    }

    @Override
    protected String getRequestMethod() {
        return "/items/itemview/get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            // A missing or empty items array returns null rather than an empty list, so callers
            // must handle null.
            if (jsonArray == null) {
                return null;
            }
            int length = jsonArray.length();
            if (length == 0) {
                return null;
            }

            JSONObject item;
            ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(length);
            ProductInfo alterInfo = null;
            for (int i = 0; i < length; i++) {
                item = jsonArray.optJSONObject(i);
                alterInfo = ProductInfo.parseItem(item);

                // skip nudity and out-of-stock / sold-out items
                if (AppUtil.isNudityProduct(alterInfo)) {
                    continue;
                } else if (AppUtil.isOutofStockOrSoldOut(alterInfo)) {
                } else {
                    list.add(alterInfo);
                }
            }
            // The list can still be empty when every item was filtered out, which differs from the
            // null returned for an empty reply.
            return list;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each id is wrapped as {"item_id":id} inside a JSON-style array, and the id is inserted
     * without quotes. For example, {"12","34"} becomes [{"item_id":12},{"item_id":34}]. An empty
     * array gives "" rather than "[]".
     */
    public String stringArrayToString(String[] s) {
        if (s.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder("[");
        sb.append("{\"item_id\":").append(s[0]).append("}");
        for (int i = 1; i < s.length; i++) {
            sb.append(",").append("{\"item_id\":").append(s[i]).append("}");

        }
        sb.append("]");
        return sb.toString();
    }
}
