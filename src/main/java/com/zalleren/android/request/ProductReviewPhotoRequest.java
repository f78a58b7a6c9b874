/*
 * Fetches review photos for one product and flattens approved reviews into a capped list of photo
 * items. The get method adds the product id and hands the request to the shared HttpManager. The
 * success JSON becomes a ReviewAllPhotosData with the total and up to 50 photos.
 */
package com.zalleren.android.request;

import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.ReviewAllPhotosItemData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductReviewPhotoRequest extends ZeusJsonObjectRequest {

	public ProductReviewPhotoRequest(RequestResultListener listener) {
        super(RequestType.TYPE_REVIEW_PRODUCT_PHOTO,listener);
    }

	public void get(String pID) {
		addRequiredParam("productId", pID);
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected String getRequestMethod() {
        return "/review/productPhotos";
    }
    @Override
    protected Object parseSuccessResult(Object object) {
        ReviewAllPhotosData productPhotoBean = new ReviewAllPhotosData();
        try {
            JSONObject obj = (JSONObject)object;
            
            // The total falls back to 0; if "reviews" is absent, the photo list is not assigned
            // here.
            productPhotoBean.mTotal = obj.optInt("total", 0);
            JSONArray array = obj.optJSONArray("reviews");
            if(array != null){
                productPhotoBean.mUserReviewPhotos = new ArrayList<ProductPhotoItem>();
                for(int i=0; i<array.length(); i++){
                    JSONObject itemObj = (JSONObject)array.get(i);
                    
                    if (itemObj != null) {
                    	ReviewAllPhotosItemData item = ReviewAllPhotosItemData.parseProductReviewItem(itemObj);
                        // Only reviews whose approved flag is 1 contribute, and each of their
                        // images becomes its own item carrying the reviewer's name and photo URL.
                        if ( 1 == item.approved ) {
                            for (int k = 0; k < item.reviewImgsList.size(); k++) {
                                ProductPhotoItem productPhotoItem = new ProductPhotoItem();
                                productPhotoItem.isUserReviewPhoto = true;
                                productPhotoItem.customerPhotoUrl = item.customerPhotoUrl;
                                productPhotoItem.customerName = item.customerName;
                                productPhotoItem.approved = item.approved;
                                productPhotoItem.reviewImg = item.reviewImgsList.get(k);
                                productPhotoBean.mUserReviewPhotos.add(productPhotoItem);
                                // Returns as soon as 50 photos are collected; e.g. approved
                                // reviews with 30 and 25 images give all 30 plus the first 20 of
                                // the second.
                                if(productPhotoBean.mUserReviewPhotos.size() >= 50)
                                	return productPhotoBean;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error, such as a reviews element that is not a JSONObject, yields null
            // rather than a partial result.
            productPhotoBean = null;
        }
        return productPhotoBean;
    }
}
