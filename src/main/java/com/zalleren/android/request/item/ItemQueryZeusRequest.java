/*
 * Builds the paged home-feed product query, sends it with GET, and turns the reply into a filtered
 * list of ProductInfo. One of the get overloads must run before the reply is parsed, because
 * parseSuccessResult reads the category id, page number and page size that get stores in fields.
 * Two feature flags are read at construction. One decides whether page one is cached to local
 * storage, and the other picks the variant label in the impression log. Item ids from the latest
 * reply go into a static list shared by every instance, so each parse replaces what the previous
 * one left there.
 */
package com.zalleren.android.request.item;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.CTRLogUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LatestRecord;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * homepages/latest/get
 * 
 */
public class ItemQueryZeusRequest extends ZeusJsonObjectRequest {
    /**
     * Copied from the get arguments; parseSuccessResult uses them for the cache key, the fallback
     * category of items and the impression log.
     */
    private int mPageSize;
    private int mPageNo;
    private String mCId;

    /**
     * Both flags come from stored preferences in the constructor and default to true when nothing
     * was saved.
     */
    private boolean isABRecommend = false;
    private boolean isABHomeCache = false;

    /**
     * Static, so all instances share it; it is cleared at the start of each parse of a non-null
     * reply and then holds only that reply's ids.
     */
    private static ArrayList<String> itemIds = new ArrayList<String>();

    public ItemQueryZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_HOMEPAGES_LATEST_GET, listener);
        isABRecommend = FileUtil.loadBoolean("feature_ab_personalize_recommend", true);
        isABHomeCache = FileUtil.loadBoolean("feature_ab_home_cache", true);
        addCountryOptionalParams();
    }

    /**
     * Birth and gender are sent only when stored and non-empty. For cid "0" or "6829" the
     * recent-visit list is attached when present. The favourite list is attached too, but only for
     * a recommended query by a user who is not logged in.
     */
    public void get(String cid, int pageNo, int pageSize, String fields, boolean isRecommend, boolean isCategoryRecommend) {
        mCId = cid;
        mPageNo = pageNo;
        mPageSize = pageSize;
        addRequiredParam("catid_1", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("newreco", isRecommend);
        addRequiredParam("newCate", isCategoryRecommend);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);
        addRequiredParam("uuid", AppsFlyerLib.getInstance().getUniquePsuedoID());
        String birth = FileUtil.loadString("pref_birthday");
        if (!TextUtils.isEmpty(birth))
            addRequiredParam("birth", birth);

        String gender = FileUtil.loadString("pref_gender");
        if (!TextUtils.isEmpty(gender))
            addRequiredParam("gender", gender);

        addOptionalParam("fields", fields);
        if ("0".equals(cid) || "6829".equals(cid)) {
            String visitList = LatestRecord.getInstance().toString();
            if (visitList != null) {
                addOptionalParam("visitList", visitList);
            }
            if (isRecommend && AppUtil.isLogin(AppUtil.getAppContext()) == false) { // 未登录获取favlist
                String favList = LatestRecord.getInstance().favToString();
                if (favList != null) {
                    addOptionalParam("favList", favList);
                }
            }
        }
        HttpManager.getInstance().get(this);
    }

    /**
     * Same as the six-argument overload, with one extra required param, debug, taken from
     * recommendDebugState.
     */
    public void get(String cid, int pageNo, int pageSize, String fields, boolean isRecommend, boolean isCategoryRecommend, boolean recommendDebugState) {
        mCId = cid;
        mPageNo = pageNo;
        mPageSize = pageSize;
        addRequiredParam("catid_1", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("newreco", isRecommend);
        addRequiredParam("newCate", isCategoryRecommend);
        addRequiredParam("debug", recommendDebugState);
        addRequiredParam("isModule", false);
        addRequiredParam("is_groupbuy", true);
        addRequiredParam("uuid", AppsFlyerLib.getInstance().getUniquePsuedoID());
        String birth = FileUtil.loadString("pref_birthday");
        if (!TextUtils.isEmpty(birth))
            addRequiredParam("birth", birth);

        String gender = FileUtil.loadString("pref_gender");
        if (!TextUtils.isEmpty(gender))
            addRequiredParam("gender", gender);

        addOptionalParam("fields", fields);
        if ("0".equals(cid) || "6829".equals(cid)) {
            String visitList = LatestRecord.getInstance().toString();
            if (visitList != null) {
                addOptionalParam("visitList", visitList);
            }
            if (isRecommend && AppUtil.isLogin(AppUtil.getAppContext()) == false) { // 未登录获取favlist
                String favList = LatestRecord.getInstance().favToString();
                if (favList != null) {
                    addOptionalParam("favList", favList);
                }
            }
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        ArrayList<ProductInfo> info = null;
        if (object != null) {
            try {
                JSONObject data = (JSONObject) object;
                // The recommend type is stored only when the key is present, so an older stored
                // value survives replies without it.
                if (data.has("recommend_type")) {
                    FileUtil.saveInt("pref_recommend_type", data.optInt("recommend_type"));
                }
                JSONArray items = data.optJSONArray("items");
                itemIds.clear();
                if (items != null) {
                    int len = items.length();
                    if (len != 0) {
                        // Only page one is saved, as the whole raw reply, under "cid=" plus the
                        // category id, e.g. "cid=0"; an empty items array saves nothing.
                        if (mPageNo == 1 && isABHomeCache) {

                            FileUtil.saveString("cid=" + mCId, (!(data instanceof JSONObject)) ? data.toString() : JSONObjectInstrumentation.toString(data));
                        }
                        info = new ArrayList<ProductInfo>(len);
                        ProductInfo p;
                        for (int i = 0; i < len; i++) {
                            p = ProductInfo.parseItem(items.optJSONObject(i));
                            // Items the server sent without a category inherit the one this query
                            // asked for.
                            if (TextUtils.isEmpty(p.cid)) {
                                p.cid = mCId;
                            }
                            // The id is recorded before the nudity and stock filter below, so the
                            // logged list names every item returned, including ones left out of
                            // the result. An item without an item_id is recorded by its category
                            // id's string form instead.
                            if (p.item_id == null) {
                                itemIds.add(p.mCategoryId + "");
                            } else {
                                itemIds.add(p.item_id);
                            }
                            if (AppUtil.isNudityProduct(p) == false && AppUtil.isOutofStockOrSoldOut(p) == false) {
                                info.add(p);
                            }
                        }
                        // Joins the ids with commas and no trailing separator, e.g. ids 11, 12, 13
                        // give "11,12,13".
                        StringBuilder itemStr = new StringBuilder();
                        if (itemIds != null && itemIds.size() > 0) {
                            int size = itemIds.size();
                            for (int i = 0; i < size; i++) {
                                itemStr.append(itemIds.get(i));
                                if (i < size - 1) {
                                    itemStr.append(",");
                                }
                            }
                        }
                        // Sends one impression log per non-empty page with page size, page number
                        // and the joined ids. The variant label is "recom_An^B" when the
                        // personalise flag is on, else "recom_An^A".
                        CTRLogUtil.getInstance().sendCTRLog("PersonalFlow", "product_list", "show",
                                mPageSize, mPageNo, itemStr.toString(), null, "recom_An^" + (isABRecommend ? "B" : "A"), null);
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as a reply that is not a JSONObject, yields null, the
                // same as a null reply or an empty or missing items array.
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "/homepages/latest/get";
    }
}
