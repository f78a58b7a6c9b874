/*
 * Searches or lists items through vela.items.get and builds a NarrowSearchResult. The result holds
 * an optional big-words category, the attribute filter groups with their values, up to 20 products
 * and an adjusted total. The entry points are category get, brand get and two query overloads;
 * each adds its parameters and sends the request through HttpManager, always with isModule false
 * and is_groupbuy true. parseSuccessResult reads bigWords and walks the attributesGroup keys into
 * NarrowCategory groups with child values. It then filters the items through AppUtil and subtracts
 * the number removed from total_results.
 */
package com.zalleren.android.request.item;

import android.util.Log;

import com.zalleren.android.model.BigWords;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.model.NarrowSearchResult;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemQueryRequest extends VelaJsonObjectRequest {
    public ItemQueryRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEMS_GET, resultListener);
        setSid();
    }

    /**
     * Lists a category. fields is added only when it is non-null, but sort_by is added even when
     * it is null, and no is_big_words flag is sent.
     */
    public void get(String cid, int pageNo, int pageSize, String sort_by, String fields) {
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("sort_by", sort_by);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);

        if (fields != null) {
            addRequiredParam("fields", fields);
        }
        HttpManager.getInstance().get(this);
    }

    /**
     * Keyword search that adds every argument as given, including null prices or fields. Unlike
     * the longer overload, it sends neither is_need_ns nor select_attributes.
     */
    public void query(String query, String cid, int pageNo, int pageSize, String min_price, String max_price, String sort_by,
            String fields) {
        addRequiredParam("query", query);
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("min_price", min_price);
        addRequiredParam("max_price", max_price);
        addRequiredParam("sort_by", sort_by);
        addRequiredParam("fields", fields);
        addRequiredParam("is_big_words", true);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);
        HttpManager.getInstance().get(this);
    }

    /**
     * Lists a brand with big words enabled; no sort or fields parameter is sent.
     */
    public void get(int brand_id, int pageNo, int pageSize) {
        addRequiredParam("brand_id", brand_id);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("is_big_words", true);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);
        HttpManager.getInstance().get(this);
    }

    /**
     * Keyword search that also sends is_need_ns. It adds select_attributes only when that value is
     * non-null, for example when the user has already picked attribute filters.
     */
    public void query(String query, String cid, int pageNo, int pageSize, String min_price, String max_price, String sort_by,
            String fields, String select_attributes) {
        addRequiredParam("query", query);
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("min_price", min_price);
        addRequiredParam("max_price", max_price);
        addRequiredParam("sort_by", sort_by);
        addRequiredParam("fields", fields);
        addRequiredParam("is_big_words", true);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);

        if (select_attributes != null) {
            addRequiredParam("select_attributes", select_attributes);
        }

        addRequiredParam("is_need_ns", true);

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        int count = 0;
        // The result is created first so that bigWords and the attribute groups can be filled
        // before the items are checked. If items turns out to be missing, that partial data is
        // dropped and null is returned.
        NarrowSearchResult resultData = new NarrowSearchResult();

        try {
            JSONObject jsonObject = (JSONObject) result;
            // big words
            JSONObject bigWords = jsonObject.optJSONObject("bigWords");
            if (bigWords != null) {
                BigWords bw = new BigWords();
                bw.categoryID = bigWords.optString("categoryId");
                bw.categoryName = bigWords.optString("categoryName");
                bw.categoryUrl = bigWords.optString("categoryUrl");
                bw.categoryLevel = bigWords.optInt("level");
                resultData.bigWords = bw;
            }

            // attribute groups
            JSONObject attributesGroup = jsonObject.optJSONObject("attributesGroup");
            if (attributesGroup != null) {
                Iterator<String> iter = attributesGroup.keys();
                while (iter.hasNext()) {
                    // Each key's value is read as an object. A non-object value gives null here,
                    // and the NullPointerException that follows falls to the outer catch, which
                    // makes the whole call return null.
                    JSONObject infoItem = attributesGroup.optJSONObject(iter.next());
                    NarrowCategory item = new NarrowCategory();
                    item.group = infoItem.optString("group", "");
                    item.display_text = infoItem.optString("attributesTitle", "");

                    int tempCount = 0;// show the selected num of brand select item
                    // optJSONArray returns null when the key is missing, so the group is kept
                    // without values.
                    JSONArray subList = infoItem.optJSONArray("attributesValuesList");
                    if (subList != null) {
                        int len = subList.length();
                        for (int k = 0; k < len; k++) {
                            JSONObject arrayItem = (JSONObject) subList.get(k);
                            // Each value becomes a child NarrowCategory. The mapping is easy to
                            // mix up: cid gets attr_value_id, group gets attr_value_key and key
                            // gets attributesValuesId.
                            NarrowCategory array = new NarrowCategory();
                            array.cid = arrayItem.optString("attr_value_id", "");
                            array.count = arrayItem.optString("count", "0");
                            array.display_text = arrayItem.optString("attributesValuesTitle", "");
                            array.group = arrayItem.optString("attr_value_key", "");
                            array.key = arrayItem.optString("attributesValuesId", "");
                            String currentSelected = arrayItem.optString("selected");// for brand selected
                            // The selected flag is compared with "True" ignoring case, so "true"
                            // and "TRUE" also count. A missing flag comes back as "" and leaves
                            // the value unselected.
                            if ("True".equalsIgnoreCase(currentSelected)) {
                                array.is_selected = true;
                                tempCount++;
                            }

                            item.subItemList.add(array);

                        }

                        // A group with at least one selected value is itself marked selected, and
                        // its count holds how many are selected; for example, two selected brands
                        // give count "2". Otherwise the group's count keeps its default.
                        if (tempCount > 0) {
                            item.count = "" + tempCount;
                            item.is_selected = true;
                        }

                    }
                    resultData.resultList.add(item);
                }
            }

            JSONArray jsonArray = jsonObject.optJSONArray("items");
            if (jsonArray == null) {
                return null;
            }

            // At most the first 20 items are parsed: 35 items give a length of 20, and 7 give 7.
            // Items past the twentieth are neither returned nor counted as removed.
            int length = 0;
            if (jsonArray.length() < 20) {
                length = jsonArray.length();
            } else {
                length = 20;
            }

            JSONObject item;

            ProductInfo productInfo = null;
            for (int i = 0; i < length; i++) {
                item = jsonArray.optJSONObject(i);
                productInfo = ProductInfo.parseItem(item);
                // skip nudity and out-of-stock / sold-out items, counting the removed ones
                if (AppUtil.isNudityProduct(productInfo)) {
                    count++;
                    Log.d("RemoveCount", "ItemQueryRequest------------ j = " + count);
                } else if (AppUtil.isOutofStockOrSoldOut(productInfo)) {
                    count++;
                    Log.d("RemoveCount", "ItemQueryRequest------------ j = " + count);
                } else {
                    resultData.productItems.add(productInfo);
                }
            }
            // The new total is total_results minus the number removed; for example, 120 with 3
            // filtered becomes "117". If total_results is missing, optString gives "",
            // Integer.valueOf throws, and the catch makes the call return null.
            count = Integer.valueOf(jsonObject.optString("total_results")) - count;
            resultData.total = String.valueOf(count);
            return resultData;
        } catch (Exception e) {
            // Any other failure, such as a result that is not a JSONObject, is printed and ends in
            // the null below.
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.items.get";
    }
}
