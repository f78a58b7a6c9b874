/*
 * Lists purchased items that are still awaiting a review. Each row shows the product's image, text
 * and price, along with the order id and an optional date. Tapping the row opens the product
 * detail screen. The button opens the review editor with a UserReview built from the product and
 * waits for its result. Both click paths cast mContext to Activity, so the adapter must be created
 * with an Activity.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.NeedToReviewItem;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.WriteReviewActivity;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;

import java.util.ArrayList;

public class NeedToReviewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<NeedToReviewItem> mDatas;
	private GlideImageLoader mImageLoader;
	public NeedToReviewAdapter(Context context ,ArrayList<NeedToReviewItem> needToReviewItems){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = needToReviewItems;
		mImageLoader = new GlideImageLoader(context, R.drawable.product_placeholder);

	}
	@Override
	public int getCount() {
		// mDatas must be non-null, because getCount and getItem read it without a check.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_need_to_review, null);
			viewHolder = new ViewHolder();
			viewHolder.productLayout = convertView.findViewById(R.id.orderlist_layout);
			viewHolder.productImage = convertView.findViewById(R.id.orderlist_image);
			viewHolder.productDetail = convertView.findViewById(R.id.orderlist_productdetail);
			viewHolder.productPrice = convertView.findViewById(R.id.orderlist_price);
			viewHolder.write_review_button = convertView.findViewById(R.id.write_review_bt);
			viewHolder.dateNum = convertView.findViewById(R.id.workingdays_num);
			viewHolder.dateText = convertView.findViewById(R.id.workingdays_text);
			viewHolder.orderId = convertView.findViewById(R.id.write_review_orderid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final NeedToReviewItem needToReviewItem = (NeedToReviewItem)getItem(position);
		if(needToReviewItem!=null){
			// The product fields are rewritten only when productInfo is present.
			if(needToReviewItem.productInfo!=null ){
				viewHolder.productDetail.setText(needToReviewItem.productInfo.display_text);
				viewHolder.productPrice.setText(displayProductPrice(needToReviewItem.productInfo));
				mImageLoader.loadImage(needToReviewItem.productInfo.small_image_url,viewHolder.productImage);
			}
			// The order id is written on every bind, as a ": " prefix followed by the id.
			viewHolder.orderId.setText(": "+needToReviewItem.orderId);

			// The date pair is shown only when dateAdded is non-empty. TextUtils.isEmpty treats
			// null and "" alike.
			if(!TextUtils.isEmpty(needToReviewItem.dateAdded)) {
				viewHolder.dateText.setVisibility(View.VISIBLE);
				viewHolder.dateNum.setVisibility(View.VISIBLE);
				viewHolder.dateNum.setText(": " + AppUtil.getDate(needToReviewItem.dateAdded));
			}else {
				viewHolder.dateText.setVisibility(View.GONE);
				viewHolder.dateNum.setVisibility(View.GONE);
			}
		}
		// Listeners are reattached on every bind because each one captures the item for this
		// position. A recycled view therefore never fires for its previous row.
		viewHolder.productLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if(needToReviewItem!=null && needToReviewItem.productInfo!=null) {
					// The product id travels as the "product_id" extra, and the screen opens with
					// the enter-from-right transition.
					Intent intent = new Intent(mContext, ProductDetailABActivity.class);
					intent.putExtra("product_id",
							needToReviewItem.productInfo.item_id);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
				}
			}
		});
		viewHolder.write_review_button.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if(needToReviewItem!=null && needToReviewItem.productInfo!=null) {
					// The review carries the product id, text, image URL and formatted price. It
					// is sent as the "user_review" extra, and the editor's result returns to the
					// activity under request code 1.
					UserReview review = new UserReview();
					review.pid = needToReviewItem.productInfo.item_id;
					review.productDetail = needToReviewItem.productInfo.display_text;
					review.productImgUrl = needToReviewItem.productInfo.small_image_url;
					review.productPrice = displayProductPrice(needToReviewItem.productInfo);
					Intent intent = new Intent(mContext, WriteReviewActivity.class);
					intent.putExtra("user_review", review);
					((Activity) mContext).startActivityForResult(intent, 1);
					((Activity) mContext).overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
				}
			}
		});
		return convertView;
	}
	public class ViewHolder{
		private RelativeLayout productLayout; 
		private ImageView productImage;
		private TextView productDetail;
		private TextView productPrice;
		private Button write_review_button;
		private TextView orderId;
		private TextView dateText;
		private TextView dateNum;
	}

	/**
	 * Builds the currency code, a space, the symbol and then the price text. For example, "USD",
	 * "$" and "9.99" give "USD $9.99".
	 */
	private String displayProductPrice(ProductInfo productInfo){

		return String
				.format("%s %s%s", productInfo.currency,  AppConfigUtil.getInstance().getSymbold(productInfo.currency),BabyTextUtil.getPriceText(productInfo.currency,productInfo.sale_price));

	}
}
