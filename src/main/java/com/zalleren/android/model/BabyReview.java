/*
 * Parses a product review from server JSON into plain fields, with nested picture and reply
 * objects. parseItem reads the scalar fields first, then builds the picture and reply arrays
 * through ReviewImg.parse and ReviewReply.parse. Review and reply text are converted from HTML to
 * plain text. Replies can also be written to a Parcel and read back, with the field order kept the
 * same both ways.
 */
package com.zalleren.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A customer review of a product, with its pictures and replies.
 */
public class BabyReview {
	public String review_id;
	public String item_id;
	public int customer_id;
	public String customer_name;
	public String customer_country_img;
	public String photo_url;
	public String formated_date;
	public String review_text;
	/**
	 * A missing or non-numeric rating gives 0.
	 */
	public float review_rating;
	public int order;
	public int approved;
	public boolean isLike;
	public int reply_count;
	public int review_like;
	public int shareType;
	public String shareUrl;
	public ReviewImg[] review_imgs;
	public ReviewReply[] review_replies;

	/**
	 * Returns null only for null input. The like flag and the counts accept the newer keys
	 * (currentUserLike, replyCount, likeCount, reviewReplies) and the older ones.
	 */
	public static BabyReview parseItem(JSONObject json) {
		if (json == null) {
			return null;
		}
		BabyReview review = new BabyReview();
		review.review_id = json.optString("review_id");
		review.item_id = json.optString("item_id");
		review.customer_id = json.optInt("customer_id");
		review.customer_name = json.optString("customer_name");
		review.customer_country_img = json.optString("customer_country_image_name");
		review.photo_url = json.optString("photo_url");
		review.formated_date = json.optString("formated_date");
		// Html.fromHtml turns tags and entities into plain text, e.g. "a &amp; b" becomes "a & b";
		// a missing key gives "" and so empty text.
		review.review_text = Html.fromHtml(json.optString("review_text")).toString();
		review.review_rating = (float) json.optDouble("review_rating", 0);
		review.order = json.optInt("order");
		review.approved = json.optInt("approved");
		// has() chooses the key, so a present currentUserLike wins even when it is false; is_like
		// is read only when currentUserLike is absent.
		review.isLike = json.has("currentUserLike") ? json.optBoolean("currentUserLike") : json.optBoolean("is_like");
		// Keys are tried in the order replyCount, reply, reply_count. A key that is present but
		// not a number gives 0 and does not fall through to the next key.
		review.reply_count = json.has("replyCount") ? json.optInt("replyCount")
				: json.has("reply") ? json.optInt("reply") : json.optInt("reply_count");
		review.review_like = json.has("likeCount") ? json.optInt("likeCount")
				: json.has("like") ? json.optInt("like") : json.optInt("review_like");
		review.shareType = json.optInt("shareType");
		review.shareUrl = json.optString("shareUrl");

		// Each list stays null when its array is missing or empty; non-object entries are skipped.
		ArrayList<ReviewImg> imgs = new ArrayList<ReviewImg>();
		// optJSONArray gives null for a missing key or a non-array value, and the loop condition
		// then runs no iterations.
		JSONArray array = json.optJSONArray("review_imgs");
		for (int i = 0; array != null && i < array.length(); i++) {
			ReviewImg img = ReviewImg.parse(array.optJSONObject(i));
			if (img != null) {
				imgs.add(img);
			}
		}
		if (!imgs.isEmpty()) {
			review.review_imgs = imgs.toArray(new ReviewImg[imgs.size()]);
		}
		ArrayList<ReviewReply> replies = new ArrayList<ReviewReply>();
		// review_replies is chosen whenever it is present, even when it is not an array; in that
		// case reviewReplies is not tried and no replies are read.
		array = json.has("review_replies") ? json.optJSONArray("review_replies") : json.optJSONArray("reviewReplies");
		for (int i = 0; array != null && i < array.length(); i++) {
			ReviewReply reply = ReviewReply.parse(array.optJSONObject(i));
			if (reply != null) {
				replies.add(reply);
			}
		}
		if (!replies.isEmpty()) {
			review.review_replies = replies.toArray(new ReviewReply[replies.size()]);
		}
		return review;
	}

	/**
	 * One picture of a review: the large url and the one sized for phones.
	 */
	public static class ReviewImg implements Serializable {
		public String big_img_url;
		public String mobile_img_url;

		/**
		 * Returns null only for null input; missing keys give "".
		 */
		public static ReviewImg parse(JSONObject json) {
			if (json == null) {
				return null;
			}
			ReviewImg img = new ReviewImg();
			img.big_img_url = json.optString("big_img_url");
			// Reads the key "mobile_image_url", which differs from the field's name.
			img.mobile_img_url = json.optString("mobile_image_url");
			return img;
		}
	}

	/**
	 * A reply to a review. Parcelable for the reply lists passed between screens, Serializable
	 * because ReviewAllPhotosItemData holds them.
	 */
	public static class ReviewReply implements Parcelable, Serializable {
		public int customer_id;
		public String customer_name;
		public String customer_photo_url;
		public String customer_country_img;
		public String formated_date;
		public String reply_text;

		/**
		 * Returns null only for null input; missing keys give "" and 0.
		 */
		public static ReviewReply parse(JSONObject json) {
			if (json == null) {
				return null;
			}
			ReviewReply reply = new ReviewReply();
			reply.customer_id = json.optInt("customer_id");
			reply.customer_name = json.optString("customer_name");
			reply.customer_photo_url = json.optString("customer_photo_url");
			reply.customer_country_img = json.optString("customer_country_image_name");
			reply.formated_date = json.optString("formated_date");
			reply.reply_text = Html.fromHtml(json.optString("reply_text")).toString();
			return reply;
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so 0 is returned.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in createFromParcel field by field; a new
			// field has to be added to both at the same position.
			dest.writeInt(customer_id);
			dest.writeString(customer_name);
			dest.writeString(customer_photo_url);
			dest.writeString(customer_country_img);
			dest.writeString(formated_date);
			dest.writeString(reply_text);
		}

		/**
		 * Rebuilds a reply straight from the parcel without calling parse, so the text is taken as
		 * already converted.
		 */
		public static final Creator<ReviewReply> CREATOR = new Creator<ReviewReply>() {
			@Override
			public ReviewReply createFromParcel(Parcel source) {
				ReviewReply reply = new ReviewReply();
				reply.customer_id = source.readInt();
				reply.customer_name = source.readString();
				reply.customer_photo_url = source.readString();
				reply.customer_country_img = source.readString();
				reply.formated_date = source.readString();
				reply.reply_text = source.readString();
				return reply;
			}

			@Override
			public ReviewReply[] newArray(int size) {
				return new ReviewReply[size];
			}
		};
	}
}
