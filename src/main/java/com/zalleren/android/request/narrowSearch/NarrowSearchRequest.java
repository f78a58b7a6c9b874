/*
 * Runs a filtered product search inside a category and turns the reply into a NarrowSearchResult
 * that holds attribute filter groups, products and a total. get always sends the category, paging,
 * sort order, is_hd and two fixed false flags. It adds selected attributes and a field selection
 * only when they are non-null, then submits through HttpManager. parseSuccessResult builds one
 * NarrowCategory per attribute group, each with a child NarrowCategory per value, and then adds
 * the products that pass the nudity and stock checks.
 */
package com.zalleren.android.request.narrowSearch;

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

public class NarrowSearchRequest extends VelaJsonObjectRequest {
	public NarrowSearchRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_NS_DETAIL_GET, resultListener);
		setSid();
	}

	public void get(String cid, int page_no, int page_size, String attr,
			String sort, boolean hd, String fields) {
		addRequiredParam("cid", cid);
		addRequiredParam("page_no", page_no);
		addRequiredParam("page_size", page_size);
		addRequiredParam("sort_by", sort);
		addRequiredParam("is_hd", hd);
		// is_contain_oos and is_recommond_first are always sent as false, and no argument of get
		// can change them.
		addRequiredParam("is_contain_oos", false);
		addRequiredParam("is_recommond_first", false);
		if (attr != null)
			addRequiredParam("selected_attributes", attr);
		if (fields != null)
			addRequiredParam("fields", fields);
		HttpManager.getInstance().get(this);
	}

	@Override
    protected Object parseSuccessResult(Object object)
    {
        NarrowSearchResult result = new NarrowSearchResult();
        try
        {
            JSONObject info = (JSONObject)object;
            if (info != null)
            {
				JSONObject obj = info
						.optJSONObject("attributeGroup");
				if (obj != null) {
					@SuppressWarnings("unchecked")
					Iterator<String> iter = obj.keys();
					while (iter.hasNext()) {
						// Each key of attributeGroup becomes one top-level NarrowCategory. The key
						// itself is not stored; only the group and attributesTitle fields inside
						// it are.
						String attrItem = iter.next();
						JSONObject infoItem = obj.optJSONObject(attrItem);
						NarrowCategory item = new NarrowCategory();
						item.group = infoItem.optString(
								"group", "");
						item.display_text = infoItem.optString(
								"attributesTitle", "");
						int tempCount = 0;
						// optJSONArray returns null when the list is missing, so the group is kept
						// without values.
						JSONArray subList = infoItem
								.optJSONArray("attributesValuesList");
						if (subList != null) {
							int len = subList.length();
							for (int j = 0; j < len; j++) {
								// get is used with a cast rather than optJSONObject, so an entry
								// that is not an object throws and ends all parsing through the
								// outer catch.
								JSONObject arrayItem = (JSONObject) subList
										.get(j);
								NarrowCategory subItem = new NarrowCategory();
								subItem.cid = arrayItem.optString(
										"attr_value_id", "");
								subItem.count = arrayItem.optString(
										"count", "0");
								subItem.display_text = arrayItem.optString(
										"attributesValuesTitle",
										"");
								subItem.group = arrayItem.optString(
										"attr_value_key", "");
								subItem.key = arrayItem.optString(
										"attributesValuesId",
										"");

								String currentSelected = arrayItem
										.optString("selected");
								// "selected" is compared with "True" ignoring case, so "true" or
								// "TRUE" also mark the value. Any other text, or a missing field,
								// leaves it unselected.
								if ("True".equalsIgnoreCase(currentSelected)) {
									subItem.is_selected = true;
									tempCount += 1;
								}
								item.subItemList.add(subItem);
							}
							// The group's count becomes the number of selected values, not a
							// product count. For example, two selected values out of five give
							// count "2" and mark the group selected. A group with no selected
							// values keeps its default count.
							if (tempCount > 0) {
								item.count = "" + tempCount;
								item.is_selected = true;
							}
						}
						result.resultList.add(item);
					}
				}
                JSONArray jsonArray = info.optJSONArray("productInfo");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ProductInfo productInfo = ProductInfo.parseItem(jsonObject);
                    // Products flagged by isNudityProduct or isOutofStockOrSoldOut are dropped, so
                    // productItems can hold fewer entries than page_size.
                    if (!AppUtil.isNudityProduct(productInfo) && !AppUtil.isOutofStockOrSoldOut(productInfo))
                    {
                        result.productItems.add(productInfo);
                    }
                }
                result.total = info.optString("total");
            }
        }
        catch (Exception e)
        {
            // One try covers all of the parsing, so a failure part-way returns the result with
            // whatever groups and products were parsed before it.
            e.printStackTrace();
        }
        return result;
    }
	@Override
	protected String getRequestMethod() {
		return "vela.ns.detail.get";
	}
}
