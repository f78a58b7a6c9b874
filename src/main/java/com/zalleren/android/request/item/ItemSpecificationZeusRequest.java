/*
 * Fetches a product's specification block by pid and copies its display strings and its list into
 * a Specifications object.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.model.Specifications;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSpecificationZeusRequest extends ZeusJsonObjectRequest {
    public ItemSpecificationZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEMS_SPECIFICATIONS, listener);
    }

    public void get(String pid) {
        addRequiredParam("pid", pid);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // Each string field becomes an empty string when its key is missing, as optString returns.
        // The list is built by Specifications.parserSpecificationsList from the specificationsList
        // array, which is null when that key is absent. A null reply gives null, and so does any
        // exception, including a reply that is not a JSONObject.
        Specifications info = null;
        try {
            JSONObject data = (JSONObject) object;
            if (data != null){
                info = new Specifications();
                info.class_style = data.optString("class_style");
                info.i_hideDetail = data.optString("i_hideDetail");
                info.i_showDetail = data.optString("i_showDetail");
                info.i_specifications = data.optString("i_specifications");
                info.showMoreSwitcher = data.optString("showMoreSwitcher");
                JSONArray mSpecificationsList = data.optJSONArray("specificationsList");
                info.specificationsList = info.parserSpecificationsList(mSpecificationsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "/items/specifications";
    }

}
