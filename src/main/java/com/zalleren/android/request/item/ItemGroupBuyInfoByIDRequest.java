/*
 * Looks up group-buy information by product id and/or group-buy id through
 * /items/getItemGroupBuyInfo. It maps the first entry of the reply's groupbuyInfo array into a
 * GroupBuyGroupInfo. get adds whichever ids are non-empty and sends the request through
 * HttpManager, and parseSuccessResult builds the model from the returned JSONObject.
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

public class ItemGroupBuyInfoByIDRequest extends ZeusJsonObjectRequest {

    public ItemGroupBuyInfoByIDRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_GROUP_BUY_INFO_BY_ID, resultListener);
    }

    /**
     * Each id is added only when it is non-empty, so if both are empty the request goes out with
     * neither parameter.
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
        // A null result gives null, but a reply without groupbuyInfo gives an empty
        // GroupBuyGroupInfo, so callers can tell the two cases apart.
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
                // Only the first array entry is read. With an empty array, get(0) throws
                // JSONException, which is caught, and the object is returned with its default
                // fields.
                JSONObject groupbuyInfoObj = (JSONObject) groupbuyInfoArray.get(0);

                groupBuyGroupInfo.price = groupbuyInfoObj.optDouble("price");
                groupBuyGroupInfo.productId = groupbuyInfoObj.optString("productId");
                groupBuyGroupInfo.totalCount = groupbuyInfoObj.optInt("totalCount");
                JSONArray groupArray = groupbuyInfoObj.optJSONArray("groups");
                // optJSONArray returns null when "groups" is missing, and that null is what
                // parserGroupList receives.
                groupBuyGroupInfo.groupList = groupBuyGroupInfo.parserGroupList(groupArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return groupBuyGroupInfo;
    }
}
