/*
 * Builds the request for the flash-sale category menu and turns its JSON reply into a
 * CategoryMenuListBean. get() adds the cid and hands the request to the shared HttpManager. The
 * reply reaches parseSuccessResult, which passes it to the public static parser so other code can
 * run the same parsing on raw JSON.
 */
package com.zalleren.android.request.flashSales;

import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryMenuListBean;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪购分类接口
 * */
public class FlashSalesCategoryRequest extends ZeusJsonObjectRequest {

    private Category mCategory = null;

    public FlashSalesCategoryRequest(RequestResultListener listener) {
        super(RequestType.TYPE_FLASHSALE_MENU_GET, listener);
    }

    public void get(String cid) {
        // The cid goes in as an optional parameter, while the detail request adds it as required.
        addOptionalParam("cid", cid);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/categories/NavCategoriesGet";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return parseFlashSalesCategoryData(object);
    }

    /**
     * 闪购模块-》 分类列表
     * 
     * */
    public static CategoryMenuListBean parseFlashSalesCategoryData(Object content) {

        // Null comes back only when content is not a JSONObject; otherwise a bean is returned, and
        // it stays empty if NavCategories is missing.
        CategoryMenuListBean listBean = null;
        if (null != content && content instanceof JSONObject) {
            listBean = new CategoryMenuListBean();
            try {
                JSONObject info = (JSONObject) content;
                if (null != info) {
                    JSONArray list = info.optJSONArray("NavCategories");
                    if (null != list) {

                        int size = list.length();
                        for (int i = 0; i < size; i++) {

                            // If an element is not a JSONObject, the cast throws and control jumps
                            // to the catch, so the bean keeps only the categories read before that
                            // element.
                            JSONObject infoItem = (JSONObject) list.get(i);
                            Category item = new Category();
                            // A missing categoryId or categoryName becomes an empty string rather
                            // than null.
                            item.cid = infoItem.optString("categoryId", "");
                            item.display_text = infoItem.optString("categoryName", "");
                            // Categories for which AppUtil.isNuditySalesCategory returns true are
                            // left out of the menu.
                            if (!AppUtil.isNuditySalesCategory(item)) {
                                listBean.mMenuList.add(item);
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return listBean;
    }

}
