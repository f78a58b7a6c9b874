/*
 * Fetches one item through the vela.item.get method and turns the "item" object of the reply into
 * a ProductInfo. A caller creates the request with a listener, which also sets the sid, then calls
 * a get overload. That overload adds the parameters and hands the request to the shared
 * HttpManager, and parseSuccessResult converts the JSON reply.
 */
package com.zalleren.android.request.item;

import android.text.TextUtils;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class ItemGetRequest extends VelaJsonObjectRequest {

    public ItemGetRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_GET, resultListener);
        setSid();
    }

    public void get(String pid) {
        addRequiredParam("item_id", pid);
        addRequiredParam("is_contain_freegifts", "1");
        HttpManager.getInstance().get(this);
    }

    /**
     * The discount key is added only when it is non-empty, and useConfig is always set to 1.
     * Control then passes to get(pid), which adds the rest of the parameters and sends the
     * request, so these parameters must be added before that call.
     */
    public void get(String pid, String edmkey) {

        if (!TextUtils.isEmpty(edmkey)) {
            addRequiredParam("edmdiscountkey", edmkey);
        }
        addRequiredParam("useConfig", 1);
        get(pid);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {

        // A result that is not a JSONObject, or any exception thrown while parsing, is printed and
        // null is returned. A missing "item" key passes null on to ProductInfo.parseItem.
        ProductInfo productInfo = null;
        try {
            // 抽离Item_get返回的json数据中关于item的json子对象
            JSONObject jsonObject = (JSONObject) result;
            JSONObject item = jsonObject.optJSONObject("item");
            productInfo = ProductInfo.parseItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productInfo;
    }

}
