/*
 * Fetches the home-page flash-sale block and parses it into a FlashSaleModel holding id, title,
 * ctr_cids and the items of the first array in flashsaleList. get() asks for 18 items and sends
 * the request through HttpManager.
 */
package com.zalleren.android.request.flashSales;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.FlashSaleModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页闪购
 * 
 * */
public class FlashSalesHomePageGet extends ZeusJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("FlashSalesListGet");

    public FlashSalesHomePageGet(RequestResultListener listener) {
        super(RequestType.TYPE_FLASHSALE_HOMEPAGE_GET, listener);
    }

    public void get() {
        /*
         * 默认显示18条数据
         * */
        addRequiredParam("count", 18);
        HttpManager.getInstance().get(this);

    }

    @Override
    protected String getRequestMethod() {
        return "/homepages/flashsales/get";
    }

    @Override
    protected Object parseSuccessResult(Object object) {

        FlashSaleModel model = null;
        try {
            // A reply that is not a JSONObject raises a ClassCastException, which is caught below,
            // so the method returns null.
            JSONObject info = (JSONObject) object;

            model = new FlashSaleModel();

            /* id 与 标题 */
            model.id = info.optString("id");
            // A missing flashsaleTitle or ctr_cids gives an empty string, not null.
            model.flashsale_title = info.optString("flashsaleTitle");
            model.ctr_cids = info.optString("ctr_cids");

            JSONArray flashsaleList = info.optJSONArray("flashsaleList");
            // The model is discarded and null returned in four cases: flashsaleList is missing, it
            // is empty, its first entry is not an array, or that array is empty.
            if (null == flashsaleList) {
                model = null;
                return model;
            } else {
                /*拿到数据  正在售卖的数据 、 准备售卖的数据 */
                int count = flashsaleList.length();
                if (count == 0) {
                    model = null;
                    return model;
                } else {
                    /* 第一个是正在售卖的数组 */

                    JSONArray mainList = flashsaleList.optJSONArray(0);
                    // Only index 0 is read, so any further arrays in flashsaleList are ignored.
                    if (null != mainList) {
                        int itemCount = mainList.length();
                        if (itemCount == 0) {
                            model = null;
                            return model;
                        } else {

                            for (int i = 0; i < itemCount; i++) {
                                JSONObject jObject = mainList.optJSONObject(i);

                                // Each element goes through FlashSaleModel.parseItem and is added
                                // with no filtering, unlike the index requests, which drop some
                                // products.
                                FlashSaleModel.FlashSaleItem item = FlashSaleModel.parseItem(jObject);
                                model.flashsale_list.add(item);

                            }

                        }

                    } else {
                        model = null;
                        return model;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return model;

    }
}
