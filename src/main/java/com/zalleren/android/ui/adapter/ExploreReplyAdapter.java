/*
 * Shows replies to a review, each with customer name, date, text, a country flag and an avatar.
 * Rows are recycled through a holder kept in the view's tag. Tapping an avatar opens
 * CustomerReviewActivity for that customer, passing id and name as extras, with a slide animation.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.ui.activity.CustomerReviewActivity;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class ExploreReplyAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater mInflater;
  private ArrayList<BabyReview.ReviewReply> mDatas;
  private GlideImageLoader mImageLoader;

  @Override
  public int getCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  public ExploreReplyAdapter(Context context, ArrayList<BabyReview.ReviewReply> datas) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    mDatas = datas;
    mImageLoader = new GlideImageLoader(context, R.drawable.explore_reply_default_avater);
  }

  @Override public Object getItem(int position) {
    // Out-of-range or missing data returns null rather than throwing.
    return mDatas == null || position < 0 || position >= mDatas.size() ? null : mDatas.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.explore_reply_list_item, null);
      holder = new ViewHolder();
      holder.customerName = convertView.findViewById(R.id.customer_name);
      holder.reviewDate = convertView.findViewById(R.id.review_date);
      holder.reviewText = (android.widget.TextView) convertView.findViewById(R.id.review_text);
      holder.avater = convertView.findViewById(R.id.head_icon);
      holder.customerCountryFlag = convertView.findViewById(R.id.customer_flag);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final BabyReview.ReviewReply reviewReply = (BabyReview.ReviewReply) getItem(position);
    if (reviewReply != null) {
      holder.customerName.setText(reviewReply.customer_name.trim());
      holder.reviewDate.setText(reviewReply.formated_date);
      holder.reviewText.setText(reviewReply.reply_text);
      // The flag resource is looked up by a name built from the lowercased country code; e.g. "US"
      // gives icon_header_country_us. A positive id shows the flag, and anything else hides the
      // view.
      int flagResId = AppUtil.getResId(
          "icon_header_country_" + reviewReply.customer_country_img.toLowerCase());
      if (flagResId > 0) {
        holder.customerCountryFlag.setVisibility(View.VISIBLE);
        holder.customerCountryFlag.setBackgroundResource(flagResId);
      } else {
        holder.customerCountryFlag.setVisibility(View.GONE);
      }
    }

    // Null or empty URL falls back to the default avatar, the same drawable the loader was built
    // with.
    if (reviewReply.customer_photo_url == null || "".equalsIgnoreCase(
        reviewReply.customer_photo_url)) {
      holder.avater.setImageResource(R.drawable.explore_reply_default_avater);
    } else {
      mImageLoader.loadImage(reviewReply.customer_photo_url, holder.avater);
    }

    // A new listener is set on every bind, so the captured reply always matches the row now shown
    // in this recycled view.
    holder.avater.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent customerIntent = new Intent(mContext, CustomerReviewActivity.class);
        customerIntent.putExtra("customer_id", reviewReply.customer_id);
        customerIntent.putExtra("user_name", reviewReply.customer_name);
        // The context must be an Activity, because it is cast to one for the transition right
        // after the start.
        mContext.startActivity(customerIntent);
        ((Activity)mContext).overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_remain);
      }
    });

    return convertView;
  }

  private class ViewHolder {
    private CircleImageView avater;
    private TextView customerName;
    private TextView reviewDate;
    private TextView reviewText;
    private ImageView customerCountryFlag;
  }
}
