/*
 * Serializable set of URLs for one review image in four sizes, plus its id and position, built
 * from JSON by parseReviewImgs.
 */
package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewImgs implements Serializable{
	public String bigimage;
	public String middleimage;
	public String smallimage;
	public String moblieimage;
	public String imgId;
	public int position;
	/**
	 * Returns null for null input. Every string defaults to "" when its key is missing, so imgId
	 * is never null and callers can call indexOf on it.
	 */
	public static ReviewImgs parseReviewImgs(JSONObject jasonInfo){
		ReviewImgs imgItem = null;
		if(jasonInfo == null){
			imgItem = null;
		}else{
			imgItem = new ReviewImgs();
			try {
				imgItem.moblieimage = jasonInfo.optString("mobile_image_url");
				imgItem.bigimage = jasonInfo.optString("big_img_url","");
				imgItem.middleimage = jasonInfo.optString("middle_image_url","");
				imgItem.smallimage = jasonInfo.optString("small_image_url","");
				imgItem.imgId = jasonInfo.optString("img_id","");
				imgItem.position = jasonInfo.optInt("position");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imgItem;
	}
}
