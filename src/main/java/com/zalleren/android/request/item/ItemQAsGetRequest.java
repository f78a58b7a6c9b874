/*
 * Loads one page of questions and answers for an item through vela.item.qas.get. get sends the
 * item id, page number, page size and filter_by 0 through HttpManager. Each entry of the reply's
 * qas array is parsed with QAItem.parseQAItem into the returned list.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.model.QAItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemQAsGetRequest extends VelaJsonObjectRequest {
    public ItemQAsGetRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEMS_QAS_GET, resultListener);
        setSid();
    }

    public void get(String pId, int pageNo, int pageSize) {
        addRequiredParam("item_id", pId);
        addOptionalParam("page_no", pageNo);
        addOptionalParam("page_size", pageSize);
        addOptionalParam("filter_by", 0);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.qas.get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        // The list is created before the try block, so it is returned even on failure. For
        // example, a missing qas array leaves jsonArray null, and the method returns the entries
        // parsed so far, possibly none, rather than null.
        ArrayList<QAItem> qaItemList = new ArrayList<QAItem>();
        QAItem qaItem = null;
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONArray jsonArray = jsonObject.optJSONArray("qas");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject onQaObject = jsonArray.optJSONObject(i);
                qaItem = QAItem.parseQAItem(onQaObject);
                qaItemList.add(qaItem);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qaItemList;
    }
}
