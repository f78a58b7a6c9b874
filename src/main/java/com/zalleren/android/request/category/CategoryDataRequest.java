/*
 * Fetches category menu data from the Vela method for the given cids and fields and builds a
 * CategoryMenuListBean. Its mMenuList gets one Category per entry of "item_cates", each with its
 * default images, its stick icon pair and child categories taken from "children". Children carry
 * only a name, display text and id. mRequestCategory is copied from mCategory before parsing.
 */
package com.zalleren.android.request.category;

import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryMenuListBean;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDataRequest extends VelaJsonObjectRequest{

	private Category mCategory = null;
	public CategoryDataRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_CATEGORY_MENU_GET, resultListener);
        setSid();
	}
	
	public void get(String cids,String fields){
		
		addRequiredParam("cids", cids);
		addRequiredParam("fields", fields);
		
	    HttpManager.getInstance().get(this);
	}
	@Override
	protected String getRequestMethod() {
		return "vela.categories.get";
	}
	
	@Override
	public Object parseSuccessResult(Object responseObject) {
		// The bean is created before parsing, so a null response, a missing item_cates or a failed
		// parse still returns it, holding whatever entries were added before the failure.
		CategoryMenuListBean mCategoryMenuListBean = new CategoryMenuListBean();
		mCategoryMenuListBean.mRequestCategory = mCategory;
		         try{
					 JSONObject info = (JSONObject) responseObject;
					
					if(info != null){
						JSONArray list = info.optJSONArray("item_cates");
						if(list == null){
							return mCategoryMenuListBean;
						}
						int size = list.length();
						for(int i=0;i<size;i++){
							JSONObject infoItem = (JSONObject) list.get(i);
							Category itemCA = new Category();
							// Missing string fields default to "", except item_img_shape, which
							// defaults to "square", and is_parent, which defaults to the string
							// "true"; is_narrow defaults to false.
							itemCA.cid = infoItem.optString("cid","");
							itemCA.parent_cid = infoItem.optString("parent_cid","");
							itemCA.display_text = infoItem.optString("display_text","");
							itemCA.category_name = infoItem.optString("category_name","");
							itemCA.count = infoItem.optString("count","");
							itemCA.item_img_shape = infoItem.optString("item_img_shape","square");
							itemCA.sort_order = infoItem.optString("sort_order","");
							itemCA.is_narrow = infoItem.optBoolean("is_narrow");
							itemCA.is_parent = infoItem.optString("is_parent","true");
							itemCA.category_default_image = infoItem.optString("category_default_image","");
							
							// category_default_images stays unset when the array is absent;
							// otherwise each slot takes the element's string form.
							JSONArray arry = infoItem.optJSONArray("category_default_images");
							if(arry != null){
								itemCA.category_default_images = new String[arry.length()];
								for(int q=0;q<arry.length();q++){
									itemCA.category_default_images[q] = arry.optString(q);
								}
							}
							
							// Only the 2x icon and its active variant are read, from
							// category_icons.stick_icon; if either object is missing, both icon
							// fields are left as they were.
							JSONObject category_icons = infoItem.optJSONObject("category_icons");
							if(category_icons != null ){
								JSONObject stick_icon = category_icons.optJSONObject("stick_icon");
								if(stick_icon != null){
									itemCA.category_icon = stick_icon.optString("icon_2x", "");
									itemCA.category_icon_active = stick_icon.optString("icon_2x_active", "");
								}
							}
							
							
							JSONArray child = infoItem.optJSONArray("children");
							if(child != null){
								int len = child.length();
								for(int j=0;j<len;j++){
									Category childListItem = new Category();
									JSONObject temp = (JSONObject) child.get(j);
									// A child's "text" fills both category_name and display_text,
									// and its "id" becomes cid; a child that is not a JSON object
									// makes the cast throw and ends the whole parse.
									childListItem.category_name = temp.optString("text","");
									childListItem.display_text = temp.optString("text","");
									childListItem.cid = temp.optString("id","");
									itemCA.mChildList.add(childListItem);
								}
							}
							// An entry is appended only after its children are parsed, so an entry
							// whose parsing throws is not included.
							mCategoryMenuListBean.mMenuList.add(itemCA);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				return mCategoryMenuListBean;
	}

}
