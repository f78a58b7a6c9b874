/*
 * Requests group-buy data for a product and/or group-buy id from /items/getItemGroupBuyInfo and
 * fills a GroupBuyGroupInfo from the first groupbuyInfo entry. get sets only the non-empty ids and
 * sends the request through HttpManager. parseSuccessResult reads price, product id, total count
 * and the groups list from the reply.
 */
package com.zalleren.android.request.item;

import android.text.TextUtils;

import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroupBuyInfoRequest extends ZeusJsonObjectRequest {

    public ItemGroupBuyInfoRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_GROUP_BUY_INFO, resultListener);
    }

    /**
     * Empty or null ids are left out, so either id can be used on its own to filter the lookup.
     */
    public void get(String pid, String groupbuy_id) {
        if (!TextUtils.isEmpty(pid)) {
            addRequiredParam("product_ids", pid);
        }

        if (!TextUtils.isEmpty(groupbuy_id)) {
            addRequiredParam("groupbuy_id", groupbuy_id);
        }

        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/items/getItemGroupBuyInfo";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        // There are three outcomes: a null reply gives null, a reply without a groupbuyInfo array
        // gives an empty model, and any other reply gives a filled model.
        JSONObject obj = (JSONObject) result;
        GroupBuyGroupInfo groupBuyGroupInfo = null;
        if (obj == null) {
            return groupBuyGroupInfo;
        } else {
            groupBuyGroupInfo = new GroupBuyGroupInfo();
            JSONArray groupbuyInfoArray = obj.optJSONArray("groupbuyInfo");
            if (groupbuyInfoArray == null) {
                return groupBuyGroupInfo;
            }
            try {
                // Only index 0 is used, and any later entries are ignored. An empty array throws
                // JSONException here, and the catch below returns the model with its defaults.
                JSONObject groupbuyInfoObj = (JSONObject) groupbuyInfoArray.get(0);

                groupBuyGroupInfo.price = groupbuyInfoObj.optDouble("price");
                groupBuyGroupInfo.productId = groupbuyInfoObj.optString("productId");
                groupBuyGroupInfo.totalCount = groupbuyInfoObj.optInt("totalCount");
                JSONArray groupArray = groupbuyInfoObj.optJSONArray("groups");
                // The groups array may be null when the key is absent; parserGroupList is called
                // with it either way.
                groupBuyGroupInfo.groupList = groupBuyGroupInfo.parserGroupList(groupArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return groupBuyGroupInfo;
    }
}
