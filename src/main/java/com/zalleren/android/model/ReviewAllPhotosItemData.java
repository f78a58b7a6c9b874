/*
 * Parses one photo review from JSON into a Serializable entry. parseProductReviewItem reads the
 * review fields and builds a ReviewImgs for each image, putting the mobile image in place of the
 * big one for newer images. For the like state, like count and reply count it takes whichever of
 * two key spellings is present. It also reads the reviewed product's name, id and small images
 * through parserImageList and parseImage, and turns replies into BabyReview.ReviewReply objects.
 * An exception inside the outer try stops parsing, but the partly filled item is still returned.
 */
package com.zalleren.android.model;

import android.text.Html;
import android.text.TextUtils;

import com.zalleren.android.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAllPhotosItemData implements IType, Serializable {

	public int customerId;
	public int productId;
	public int rate;
	public String dateAdded;
	public String customerName;
	public int reviewId;
	public String customerPhotoUrl;
	public int approved;
	public String content;
	public int order;
	public ArrayList<ReviewImgs> reviewImgsList = new ArrayList<ReviewImgs>();
	/**
	 * Only the first value of reviewImgsHeightSizes is kept; it stays 0 when the array is missing
	 * or empty.
	 */
	public int reviewImgsHeightSize = 0;
	// customer country icon
	public String customerCountryImg = "";
	// new add reply tab in info
	public boolean isLike;
	public int like;
	public int share;
	public int reply;
	public int reviewType;
	public ArrayList<BabyReview.ReviewReply> reviewReplies = new ArrayList<BabyReview.ReviewReply>();
	public int reviewImgsWeightSize = 0;
        
	public ArrayList<ItemImg> product_imgs;
	public String product_name;
	public String product_id;
	public int shareType;
	public String shareUrl;

	/**
	 * Returns null for null input; otherwise returns an item even when parsing fails partway.
	 */
	public static ReviewAllPhotosItemData parseProductReviewItem(JSONObject jasonInfo) {

		ReviewAllPhotosItemData item = null;
		if (jasonInfo == null) {
			item = null;
		} else {
			item = new ReviewAllPhotosItemData();
			try {
				item.customerId = jasonInfo.optInt("customerId", 0);
				item.productId = jasonInfo.optInt("productId", 0);
				item.rate = jasonInfo.optInt("rate", 0);
				item.dateAdded = jasonInfo.optString("dateAdded", "");
				item.customerName = jasonInfo.optString("customerName", "");
				item.reviewId = jasonInfo.optInt("reviewId", 0);
				item.customerPhotoUrl = jasonInfo.optString("customerPhotoUrl", "");
				item.approved = jasonInfo.optInt("approved");
				String contentTxt = jasonInfo.optString("content", "");
				try {
					// If the HTML conversion throws, the raw content text is kept instead.
					item.content = Html.fromHtml(contentTxt).toString();
				} catch (Exception e) {
					e.printStackTrace();
					item.content = contentTxt;
				}

				// customer country icon
				item.customerCountryImg = jasonInfo.optString("customer_country_image_name");

				item.order = jasonInfo.optInt("order");

				JSONArray reviewImgsInfo = jasonInfo.optJSONArray("reviewImgs");
				if (reviewImgsInfo != null) {
					for (int i = 0; i < reviewImgsInfo.length(); i++) {
						// An element that is not a JSON object makes this cast throw, and the
						// outer catch then ends parsing, keeping only the images already added.
						JSONObject imgItem = (JSONObject) reviewImgsInfo.get(i);
						if (imgItem != null) {
							ReviewImgs item1 = ReviewImgs.parseReviewImgs(imgItem);

							// images uploaded from 2016/07 on use the mobile image as the big one
							int slash = item1.imgId.indexOf("/");
							// For imgId "201608/abc.jpg" the slash is at index 6, so picdate is
							// "201608"; it is at least 201607, so bigimage becomes the mobile URL
							// when that is not empty. An id with no slash, or a slash at index 0,
							// gives "" and leaves bigimage unchanged.
							String picdate = slash > 0 ? item1.imgId.substring(0, slash) : "";
							if (AppUtil.isNumric(picdate) && Integer.parseInt(picdate) >= 201607) {
								if (!TextUtils.isEmpty(item1.moblieimage)) {
									item1.bigimage = item1.moblieimage;
								}
							}

							item.reviewImgsList.add(item1);
						}
					}
				}
				if (jasonInfo.has("reviewImgsHeightSizes")) {
					JSONArray heigtArray = jasonInfo.optJSONArray("reviewImgsHeightSizes");
					if (heigtArray != null && heigtArray.length() > 0)
						item.reviewImgsHeightSize = heigtArray.optInt(0);
				}

				if (jasonInfo.has("reviewImgsWeightSizes")) {
					JSONArray weightArray = jasonInfo.optJSONArray("reviewImgsWeightSizes");
					if (weightArray != null && weightArray.length() > 0)
						item.reviewImgsWeightSize = weightArray.optInt(0);
				}

				// new add reply tab in info
				if (jasonInfo.has("currentUserLike")) {
					// currentUserLike wins when present, is_like is the fallback, and false is
					// used when neither key exists.
					item.isLike = jasonInfo.optBoolean("currentUserLike");
				} else if (jasonInfo.has("is_like")) {
					item.isLike = jasonInfo.optBoolean("is_like");
				} else {
					item.isLike = false;
				}
				// The same precedence applies to the counts: replyCount before reply and likeCount
				// before like, with 0 when neither key exists.
				if (jasonInfo.has("replyCount")) {
					item.reply = jasonInfo.optInt("replyCount");
				} else if (jasonInfo.has("reply")) {
					item.reply = jasonInfo.optInt("reply");
				} else {
					item.reply = 0;
				}
				if (jasonInfo.has("likeCount")) {
					item.like = jasonInfo.optInt("likeCount");
				} else if (jasonInfo.has("like")) {
					item.like = jasonInfo.optInt("like");
				} else {
					item.like = 0;
				}
				item.share = jasonInfo.optInt("share");
				// reviewType stays 0 when the key is absent.
				if (jasonInfo.has("reviewType")) {
					item.reviewType = jasonInfo.optInt("reviewType");
				}
                
				// reviewReplies is preferred over review_replies. The chosen array is parsed only
				// after the share and product fields have been read.
				JSONArray replies = null;
				if (jasonInfo.has("reviewReplies"))
					replies = jasonInfo.optJSONArray("reviewReplies");
				else if (jasonInfo.has("review_replies"))
					replies = jasonInfo.optJSONArray("review_replies");
                if(jasonInfo.has("shareUrl")){
                	item.shareUrl = jasonInfo.optString("shareUrl");
                }
                
                // product_name, product_id and product_imgs stay null when the product object or
                // its keys are missing.
                if (jasonInfo.has("productRetrenchedDto")) {
                	JSONObject productRetrenchedDto = jasonInfo.optJSONObject("productRetrenchedDto");
					if (productRetrenchedDto != null) {
						if (productRetrenchedDto.has("item_name"))
							item.product_name = productRetrenchedDto.optString("item_name");
						if (productRetrenchedDto.has("item_id"))
							item.product_id = productRetrenchedDto.optString("item_id");
						if (productRetrenchedDto.has("item_imgs_small"))
							item.product_imgs = parserImageList(productRetrenchedDto
									.optJSONArray("item_imgs_small"));
					}
				}
                 
                if(jasonInfo.has("shareType")){
                	item.shareType = jasonInfo.optInt("shareType");
                }
				
				// getJSONObject throws JSONException when an element is not an object. This inner
				// catch keeps that failure from ending the rest of the parse.
				try {
					if (replies != null && replies.length() > 0) {
						ArrayList<BabyReview.ReviewReply> ret = new ArrayList<BabyReview.ReviewReply>();
						for (int i = 0; i < replies.length(); i++) {

							JSONObject replyJSONObject = replies.getJSONObject(i);
							BabyReview.ReviewReply reviewReply = BabyReview.ReviewReply.parse(replyJSONObject);
							ret.add(reviewReply);

						}
						// The list is replaced only after every reply has parsed, so a failure or
						// an empty array leaves the initial empty list.
						item.reviewReplies = ret;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Returns null for a null array, not an empty list, so product_imgs can be null even when the
	 * key is present.
	 */
	public static ArrayList<ItemImg> parserImageList(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		} else {
			ArrayList<ItemImg> arrayList = new ArrayList<ItemImg>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				ItemImg image = parseImage(jobj);
				arrayList.add(image);
			}
			return arrayList;
		}
	}
	
	public static ItemImg parseImage(JSONObject jObject) {
		ItemImg image = new ItemImg();
		image.img_id = jObject.optString("img_id");
		image.img_url = jObject.optString("img_url");
		image.postion = jObject.optInt("position");
		return image;
	}
	

}
