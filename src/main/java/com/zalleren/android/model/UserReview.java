/*
 * Parses one product review JSON object into fields, resolving several alternative key names,
 * image sizes, images and replies. It also carries part of the result across a Parcel. parseObject
 * returns true unless an exception escapes its outer try; in that case fields set so far stay set
 * and it returns false. writeToParcel and CREATOR must write and read the same fields in the same
 * order.
 */
package com.zalleren.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.zalleren.android.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReview implements Parcelable {

	public String pid;
	// 官网url
	public String item_url_pc;

	public String reviewId;
	public String productDetail;
	public String productPrice;
	public String productImgUrl;
	public String product_image_url;
	public String customerName;
	public int customerId;
	public float reviewRating;
	public String reviewText;
	public String customer_country_img;
	public int order;
	public boolean isLike;
	public int reply_count;
	public int review_like;
	/**
	 * parseObject overwrites this with optInt, which gives 0 for a missing key, so -1 remains only
	 * on objects built without parsing.
	 */
	public int approved = -1;
	public BabyReview.ReviewImg[] review_imgs;
	public boolean hasImgs;
	public int reviewType;
	public String shareUrl;
	public int shareType;
	public BabyReview.ReviewReply[] review_replies;
	public String photo_url;
	public String formated_date;
	public String item_name;

	/**
	 * Set when both the first image height and the first width parse as non-zero; it then makes
	 * mobile image URLs serve as the big image.
	 */
	public boolean hasMobleImg = false;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Twelve fields cross the Parcel, in this order, matching createFromParcel. Every other
		// field comes back at its default, such as approved -1 and isLike false.
		dest.writeString(pid);
		dest.writeString(item_url_pc);
		dest.writeString(reviewId);
		dest.writeString(productDetail);
		dest.writeString(productPrice);
		dest.writeString(productImgUrl);
		dest.writeString(customerName);
		dest.writeFloat(reviewRating);
		dest.writeString(reviewText);
		dest.writeString(product_image_url);
		dest.writeInt(this.hasImgs ? 1 : 0);
		dest.writeSerializable(review_imgs);

	}

	public boolean parseObject(JSONObject object) {

		try {

			pid = object.optString("item_id");
			reviewId = object.optString("review_id");
			customerName = object.optString("customer_name");
			customerId = object.optInt("customer_id");
			// A fractional rating such as 4.5 is kept as is.
			reviewRating = (float) object.optDouble("review_rating", 0);
			order = object.optInt("order");
			customer_country_img = object
					.optString("customer_country_image_name");
			shareUrl = object.optString("shareUrl");
			shareType = object.optInt("shareType");
			approved = object.optInt("approved");
			photo_url = object.optString("photo_url");

			reviewText = object.optString("review_text");
			reviewText = Html.fromHtml(reviewText).toString();
			formated_date = object.optString("formated_date");
			reviewType = object.optInt("reviewType");

			hasImgs = object.optBoolean("has_imgs");

			JSONObject productRetrenchedDto_obj = object
					.optJSONObject("productRetrenchedDto");
			if (productRetrenchedDto_obj != null) {
				JSONObject cate_show_imgs_obj = productRetrenchedDto_obj
						.optJSONObject("cate_show_imgs");
				if (cate_show_imgs_obj != null) {
					JSONObject grid_obj = cate_show_imgs_obj
							.optJSONObject("grid");
					if (grid_obj != null) {
						product_image_url = grid_obj.optString("square");
					}
				}
				item_name = productRetrenchedDto_obj.optString("item_name");
				item_url_pc = productRetrenchedDto_obj.optString("item_url_pc");
			}
			// The first key present wins: currentUserLike, then is_like; with neither, the like
			// flag is false. The two counters below follow the same first-present rule.
			if (object.has("currentUserLike")) {
				isLike = object.optBoolean("currentUserLike");
			} else if (object.has("is_like")) {
				isLike = object.optBoolean("is_like");
			} else {
				isLike = false;
			}

			if (object.has("replyCount")) {
				reply_count = object.optInt("replyCount");
			} else if (object.has("reply")) {
				reply_count = object.optInt("reply");
			} else if (object.has("reply_count")) {
				// 兼容新旧版数据
				reply_count = object.optInt("reply_count");
			} else {
				reply_count = 0;
			}

			if (object.has("likeCount")) {
				review_like = object.optInt("likeCount");
			} else if (object.has("like")) {
				// 兼容新旧版数据
				review_like = object.optInt("like");
			} else if (object.has("review_like")) {
				// 兼容新旧版数据
				review_like = object.optInt("review_like");
			} else {
				review_like = 0;
			}

			// Read once by its snake_case name. The checks below switch to "reviewReplies" only
			// when "review_replies" is absent; with neither key the array is null and no replies
			// are set.
			JSONArray array_reply_sub = object.optJSONArray("review_replies");
			if (object.has("review_replies")) {
				array_reply_sub = object.optJSONArray("review_replies");
			} else if (object.has("reviewReplies")) {
				array_reply_sub = object.optJSONArray("reviewReplies");

			}

			JSONArray arrayHight = object.optJSONArray("reviewImgsHeightSizes");
			JSONArray arrayWeight = object.optJSONArray("reviewImgsWeightSizes");

			int hight = 0;
			int weight = 0;
			try {
				if (arrayHight != null && arrayHight.length() > 0) {
					// The first entry is read as text and cut at its first '.', so "640.5" is
					// checked as "640". A '.' at index 0 is left in place. getInt then reads the
					// original entry, not the cut text.
					String sh = arrayHight.getString(0);
					if (!TextUtils.isEmpty(sh)) {
						int p = sh.indexOf(".");
						if (p > 0) {
							sh = sh.substring(0, p);
						}
					}
					if (AppUtil.isNumric(sh)) {
						hight = arrayHight.getInt(0);
					}
				}

				if (arrayWeight != null && arrayWeight.length() > 0) {
					String sh = arrayWeight.getString(0);
					if (!TextUtils.isEmpty(sh)) {
						int p = sh.indexOf(".");
						if (p > 0) {
							sh = sh.substring(0, p);
						}
					}
					if (AppUtil.isNumric(sh)) {
						weight = arrayWeight.getInt(0);
					}
				}
			} catch (Exception e) {
				// The local catch keeps a bad size from failing the whole parse; values set before
				// the failure stay.
				e.printStackTrace();
			}

			// Example: heights ["640"] and widths ["480"] give 640 and 480 and turn hasMobleImg
			// on. If either array is missing, empty or not numeric, it stays false.
			if (hight != 0 && weight != 0) {
				hasMobleImg = true;
			}

			JSONArray array_sub = object.optJSONArray("review_imgs");
			if (array_sub != null && array_sub.length() > 0) {

				// One slot per JSON element, in order. review_imgs stays null when the array is
				// missing or empty. A non-object element makes getJSONObject throw out to the
				// outer catch, so parsing returns false.
				BabyReview.ReviewImg[] arr_sub = new BabyReview.ReviewImg[array_sub.length()];

				for (int i = 0; i < array_sub.length(); i++) {
					JSONObject json_sub = array_sub.getJSONObject(i);
					BabyReview.ReviewImg re_sub = BabyReview.ReviewImg.parse(json_sub);
					if (hasMobleImg
							&& !TextUtils.isEmpty(re_sub.mobile_img_url)) {
						re_sub.big_img_url = re_sub.mobile_img_url;
					}

					arr_sub[i] = re_sub;
				}

				review_imgs = arr_sub;
			}

			try {
				// A JSONException inside this loop is caught here. Because review_replies is
				// assigned only after the loop finishes, a failure leaves it unchanged.
				if (array_reply_sub != null && array_reply_sub.length() > 0) {
					BabyReview.ReviewReply[] arrreply_sub = new BabyReview.ReviewReply[array_reply_sub
							.length()];

					for (int i = 0; i < array_reply_sub.length(); i++) {
						JSONObject json_sub = array_reply_sub.getJSONObject(i);
						BabyReview.ReviewReply re_reply_sub = BabyReview.ReviewReply.parse(json_sub);

						arrreply_sub[i] = re_reply_sub;
					}

					review_replies = arrreply_sub;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;

		} catch (Exception e) {

			return false;
		}
	

	}

	public static final Creator<UserReview> CREATOR = new Creator<UserReview>() {
		@Override
		public UserReview[] newArray(int size) {
			return new UserReview[size];
		}

		@Override
		public UserReview createFromParcel(Parcel source) {
			UserReview ur = new UserReview();
			ur.pid = source.readString();
			ur.item_url_pc = source.readString();
			ur.reviewId = source.readString();
			ur.productDetail = source.readString();
			ur.productPrice = source.readString();
			
			ur.productImgUrl = source.readString();
			ur.customerName = source.readString();
			ur.reviewRating = source.readFloat();
			ur.reviewText = source.readString();
			ur.product_image_url = source.readString();
			// Mirrors writeToParcel, which writes 1 for true and 0 for false; any other value
			// reads as false.
			ur.hasImgs =source.readInt()==1? true:false;
			ur.review_imgs = (BabyReview.ReviewImg[])source.readSerializable();
			return ur;
		}
	};

}
