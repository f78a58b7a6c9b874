/*
 * Requests the details of one flash-sale category and sorts the returned promotions into the lists
 * of a PromotionData: current sales, items that started yesterday, and items ending soon. get()
 * sends the cid, the currency stored under pref_currency and a fixed 190 by 190 image size through
 * HttpManager. parseSuccessResult reads the flash_sales object and compares each item's start day
 * with yesterday's date. On success it also stores the refresh time in preferences.
 */
package com.zalleren.android.request.flashSales;

import com.zalleren.android.model.PromotionData;
import com.zalleren.android.model.PromotionItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪购详情
 * 
 * */
public class FlashSalesDetailRequest extends ZeusJsonObjectRequest {

    public FlashSalesDetailRequest(RequestResultListener listener) {
        super(RequestType.TYPE_FLASHSALE_DETAIL_GET, listener);
    }

    public void get(String cid) {

        // The currency is read from stored preferences when get() is called, not passed in by the
        // caller.
        String currency = FileUtil.loadString("pref_currency");
        addRequiredParam("cid", cid);
        addRequiredParam("currency", currency);
        addRequiredParam("img_h", 190);
        addRequiredParam("img_w", 190);
        HttpManager.getInstance().get(this);

    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // Null is returned when flash_sales is missing, or when any step throws, for example on a
        // missing start_time.
        PromotionData mData = null;
        try {
            JSONObject info = (JSONObject) object;

            JSONObject today_sales = info.optJSONObject("flash_sales");
            if (null != today_sales) {
                mData = new PromotionData();

                /*
                 * 首先判断 “昨日限时特卖” 是什么
                 */
                Calendar c = Calendar.getInstance();
                // This steps back one day. On day 1 the field becomes 0, and the lenient Calendar
                // normalises that to the last day of the previous month.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);

                TimeZone timeZoneNY = TimeZone.getTimeZone("America/Los_Angeles");
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                outputFormat.setTimeZone(timeZoneNY);
                // Yesterday is formatted as yyyy-MM-dd in the America/Los_Angeles zone. That has
                // the same shape as the first ten characters of start_time, so the two can be
                // compared as plain strings.
                String yesterdayDate = outputFormat.format(c.getTime());

                /* 1 .今日到货 */
                JSONArray today_arrival_list = today_sales.optJSONArray("today_arrival");
                if (null != today_arrival_list) {
                    int size = today_arrival_list.length();
                    for (int i = 0; i < size; i++) {

                        JSONObject infoItem = today_arrival_list.optJSONObject(i);
                        // getString throws when start_time is missing, and substring throws when
                        // it is shorter than ten characters; either way the whole parse ends with
                        // null.
                        String startTime = infoItem.getString("start_time");
                        startTime = startTime.substring(0, 10);

                        PromotionItem mPromotionItem = PromotionData.parsePromotionItem(infoItem);
                        if (!AppUtil.isNudityPromotionItem(mPromotionItem)) {
                            // An item that started yesterday goes into both yesterday_list and
                            // current_sales_list; every other kept item goes only into
                            // current_sales_list.
                            if (yesterdayDate.equals(startTime)) {
                                mData.yesterday_list.add(mPromotionItem);
                            }
                            mData.current_sales_list.add(mPromotionItem);
                        }

                    }
                }

                /* 2.限时特卖 */
                JSONArray current_sales_list = today_sales.optJSONArray("current_sales");
                if (null != current_sales_list) {
                    int size = current_sales_list.length();
                    for (int i = 0; i < size; i++) {

                        JSONObject infoItem = current_sales_list.optJSONObject(i);
                        String startTime = infoItem.getString("start_time");
                        startTime = startTime.substring(0, 10);

                        PromotionItem mPromotionItem = PromotionData.parsePromotionItem(infoItem);
                        if (!AppUtil.isNudityPromotionItem(mPromotionItem)) {
                            if (yesterdayDate.equals(startTime)) {
                                // Each list here receives its own PromotionItem, parsed again from
                                // infoItem, rather than the instance that was checked above.
                                mData.yesterday_list.add(PromotionData.parsePromotionItem(infoItem));
                            }
                            mData.current_sales_list.add(PromotionData.parsePromotionItem(infoItem));
                        }

                    }
                }

                /* 3.即将结束 */
                JSONArray ending_soon_list = today_sales.optJSONArray("ending_soon");
                if (null != ending_soon_list) {
                    int size = ending_soon_list.length();
                    for (int i = 0; i < size; i++) {

                        JSONObject infoItem = ending_soon_list.optJSONObject(i);
                        // Ending-soon items skip the start-date comparison and go only into
                        // ending_soon_list.
                        PromotionItem mPromotionItem = PromotionData.parsePromotionItem(infoItem);
                        if (!AppUtil.isNudityPromotionItem(mPromotionItem)) {
                            mData.ending_soon_list.add(mPromotionItem);
                        }

                    }
                }

                /* 最近刷新 的 时间 */
                String time = String.valueOf(System.currentTimeMillis());
                // The refresh time is saved as epoch milliseconds. It is written only when
                // flash_sales was present and parsing reached this point.
                FileUtil.saveString("pref_last_refresh_deals_time", time);
                return mData;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected String getRequestMethod() {
        return "/flashsale/detail";
    }

}
