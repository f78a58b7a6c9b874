/*
 * Builds the rows of a product review list from a list of BabyReview and also handles taps on
 * rows. getView binds each review's name, date, linked text, rating, reply and like counts,
 * country flag, verified badge and review photos, reusing row views through a ViewHolder tag.
 * Photos show as up to four thumbnails, plus one extra item when there are more, unless the
 * context is a BabyReviewActivity; in that case up to nine show in rows of three. Reply taps open
 * ExploreReplyActivity for a result, like taps go to the listener passed in, and photo taps open
 * BabyDetailImageGalleryActivity. Row taps open one of two review detail screens, depending on
 * whether a product id was set.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.ReviewDetailActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.view.TextViewFixTouchConsume;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class BabyReviewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * This is the caller's list. getView writes the converted review_text back into these objects.
     */
    private ArrayList<BabyReview> mDatas;
    /**
     * When empty, onItemClick opens ReviewDetailActivity; a non-empty id switches it to
     * ReviewDetailAndWaterFallActivity.
     */
    private String mProductId = "";
    private GlideImageLoader mImageLoader;
	private View.OnClickListener likeClickListener;
    /**
     * Cap on thumbnails per review: 9 inside BabyReviewActivity and 4 elsewhere. getView picks the
     * photo layout by comparing this value with 4.
     */
    private int mCurrentMaxCount = 4;


    public BabyReviewsAdapter(Context context, ArrayList<BabyReview> datas, View.OnClickListener likeClickListener) {
        super();
        mContext = context;
        if(mContext instanceof BabyReviewActivity ){
            mCurrentMaxCount = 9;
        }else{
            mCurrentMaxCount = 4;
        }
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        mImageLoader = new GlideImageLoader(context, R.drawable.list_default_img);
		this.likeClickListener = likeClickListener;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range position, in which case getView returns
        // the row unbound.
        return mDatas != null && position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    public void setmProductId(String productId) {
        this.mProductId = productId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Inflated without a parent. The holder is built once per new row and recovered from
            // the tag when a row is recycled.
            convertView = mInflater.inflate(R.layout.reviews_list_item, null);

            holder = new ViewHolder();
            holder.customerName = convertView.findViewById(R.id.text1);
            holder.verifiedUser = convertView.findViewById(R.id.verified_user);
            holder.reviewDate = convertView.findViewById(R.id.text3);
            holder.reviewText = convertView.findViewById(R.id.text2);
            holder.replyText = convertView.findViewById(R.id.tv_reply);
            holder.likeText = convertView.findViewById(R.id.tv_ilike);
            holder.replyImg = convertView.findViewById(R.id.iv_reply);
            holder.likeImg = convertView.findViewById(R.id.iv_ilike);
            holder.ratingBar = convertView.findViewById(R.id.rating);
            holder.imgVg = convertView.findViewById(R.id.gridview);
            holder.countryFlag = convertView.findViewById(R.id.iv_country_flag);
            holder.countryFlagRl = convertView.findViewById(R.id.rl_country_flag);
            holder.imgVg.setId(position);

            holder.imgVgTwo = convertView.findViewById(R.id.gridview_second);
            holder.imgVgThree=convertView.findViewById(R.id.gridview_last);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BabyReview babyReview = (BabyReview) getItem(position);
        if(babyReview!= null) {
            holder.customerName.setText(babyReview.customer_name.trim());
            holder.reviewDate.setText(babyReview.formated_date);
            // The converted text is stored back into the review before display, so the model keeps
            // the converted form. AppUtil.addLinkForTextView then runs on the TextView.
            babyReview.review_text = AppUtil.addSchemeForUrl(babyReview.review_text);
            holder.reviewText.setText(babyReview.review_text);
            AppUtil.addLinkForTextView(holder.reviewText,mContext);
            holder.ratingBar.setRating(babyReview.review_rating);

            // Any exception while setting the counts or the like icon is caught and ignored, so
            // the rest of the row is still bound.
            try {
                holder.replyText.setText(String.valueOf(babyReview.reply_count));

                holder.likeText.setText(String.valueOf(babyReview.review_like));
                boolean l = babyReview.isLike;
                if (!l) {
                    // 没被like过
                    holder.likeImg.setImageResource(R.drawable.like_reviiews);
                } else {
                    // 被like过
                    holder.likeImg.setImageResource(R.drawable.like_prodetail_pressed);
                }
            }catch (Exception e){
            }

            // The tap is wrapped in NoDoubleClickListener, and the reply screen opens only when
            // AppUtil.jumpLogin returns false.
            View.OnClickListener replyClick = new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (!AppUtil.jumpLogin((Activity)mContext)) {
                        Intent intent = new Intent(mContext,
                                ExploreReplyActivity.class);
                        ArrayList<BabyReview.ReviewReply> reviewReply = new ArrayList<BabyReview.ReviewReply>();
                        // Replies are copied from the array into an ArrayList for the intent
                        // extra; a null array gives an empty list.
                        int size = (babyReview != null && babyReview.review_replies != null) ? babyReview.review_replies.length
                                : 0;
                        for (int i = 0; i < size; i++) {
                            reviewReply.add(babyReview.review_replies[i]);
                        }
                     //单品页，点击review中的reply
                        Track.getSingleton().GAEventTrack(mContext,
                                "product",
                                "resent_reviews",
                                "reply",
                                "\u5355\u54c1\u9875review\u56de\u590d",
                                null);
                        intent.putExtra("review_reply", reviewReply);
                        intent.putExtra("review_id", babyReview.review_id);
                        intent.putExtra("item_id", babyReview.item_id);
                        intent.putExtra("index", position);
                        ((Activity) mContext).startActivityForResult(intent, 2);
                    }
                }
            };
		 	// Final copy of the holder so that the anonymous like listener can reach likeImg.
		 	final ViewHolder holder1 = holder;
            holder.replyImg.setOnClickListener(replyClick);
            holder.replyText.setOnClickListener(replyClick);
            
			View.OnClickListener likeClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // The row position goes into the tapped view's tag before likeClickListener
                    // runs, so that listener can read which review was tapped. The like icon then
                    // plays animation_to_big_scroll.
                    v.setTag(position);
                    likeClickListener.onClick(v);
					Animation an = AnimationUtils.loadAnimation(mContext,
									R.anim.animation_to_big_scroll);
					holder1.likeImg.startAnimation(an);
				}
			};
			// The icon and the count share one handler, so tapping either has the same effect.
			holder.likeImg.setOnClickListener(likeClick);
			holder.likeText.setOnClickListener(likeClick);
            
            //设置国旗
            int flagResId = AppUtil.getResId("icon_header_country_" + babyReview.customer_country_img.toLowerCase());
            // The drawable name is built from the lowercased country code, so "US" looks up
            // icon_header_country_us. Any id of 0 or less hides both the flag and its container.
            if(flagResId > 0) {
                holder.countryFlagRl.setVisibility(View.VISIBLE);
                holder.countryFlag.setVisibility(View.VISIBLE);
                holder.countryFlag.setBackgroundResource(flagResId);
            }else {
                holder.countryFlagRl.setVisibility(View.GONE);
                holder.countryFlag.setVisibility(View.GONE);
            }
            
            //有订单时显示认证用户标识
            if (babyReview.order > 0) {
                holder.verifiedUser.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedUser.setVisibility(View.GONE);
            }

            // With no images, all three rows are emptied and hidden. Otherwise every row is
            // emptied before refilling, because a recycled row still holds the thumbnails of the
            // review it showed before.
            if (babyReview.review_imgs != null && babyReview.review_imgs.length > 0) {
                holder.imgVg.removeAllViews();
                holder.imgVg.setVisibility(View.VISIBLE);
                holder.imgVgTwo.removeAllViews();
                holder.imgVgThree.removeAllViews();
                // Four-thumbnail mode puts at most four items in the first row. For example, six
                // images give four thumbnails followed by one item_4 view.
                if(mCurrentMaxCount == 4) {
                    int len = babyReview.review_imgs.length < mCurrentMaxCount ? babyReview.review_imgs.length : mCurrentMaxCount;
                    for (int i = 0; i < len; i++) {
                        final RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.selected_items_pro_detail_body_head_dynamic_item_3, null);
                        imgItem.setOnClickListener(mOnClickListener);
                        // Each thumbnail stores its index as its id and the whole image array as
                        // its tag; mOnClickListener reads both to open the gallery at that image.
                        imgItem.setId(i);
                        imgItem.setTag(babyReview.review_imgs);
                        holder.imgVg.addView(imgItem);
                        ImageView img = imgItem.findViewById(R.id.imageView);
                        mImageLoader.loadImage(babyReview.review_imgs[i].big_img_url, img);
                    }

                    if (babyReview.review_imgs.length > mCurrentMaxCount) {
                        final RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.selected_items_pro_detail_body_head_dynamic_item_4, null);
                        holder.imgVg.addView(imgItem);
                    }
                } else {
                    // In nine-image mode len is capped at 9, and the number of visible rows
                    // follows it. For example, len 5 shows rows one and two and hides row three.
                    int len = babyReview.review_imgs.length < mCurrentMaxCount ? babyReview.review_imgs.length : mCurrentMaxCount;
                    if(len>3){
                        holder.imgVgTwo.removeAllViews();
                        holder.imgVgTwo.setVisibility(View.VISIBLE);
                    }else{
                        holder.imgVgTwo.removeAllViews();
                        holder.imgVgTwo.setVisibility(View.GONE);
                    }
                    if(len>6){
                        holder.imgVgThree.removeAllViews();
                        holder.imgVgThree.setVisibility(View.VISIBLE);
                    }else{
                        holder.imgVgThree.removeAllViews();
                        holder.imgVgThree.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < len; i++) {
                        final RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.selected_items_pro_detail_top_header_1, null);
                        imgItem.setOnClickListener(mOnClickListener);
                        imgItem.setId(i);
                        imgItem.setTag(babyReview.review_imgs);

                        // Indices 0-2 fill the first row, 3-5 the second and 6-8 the third,
                        // matching the visibility set above. With 5 images, images 3 and 4 go into
                        // row two.
                        if(i<3){
                            holder.imgVg.addView(imgItem);
                        }else if(i<6){
                            holder.imgVgTwo.addView(imgItem);
                        }else{
                            holder.imgVgThree.addView(imgItem);
                        }

                        ImageView img = imgItem.findViewById(R.id.imageView);
                        mImageLoader.loadImage(babyReview.review_imgs[i].big_img_url, img);
                    }
                }
            } else {
                holder.imgVg.removeAllViews();
                holder.imgVg.setVisibility(View.GONE);
                holder.imgVgTwo.removeAllViews();
                holder.imgVgTwo.setVisibility(View.GONE);
                holder.imgVgThree.removeAllViews();
                holder.imgVgThree.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Builds the gallery list from all of the review's images, not just those shown as thumbnails,
     * and opens it at the tapped index. For example, tapping the third thumbnail of a six-image
     * review opens a six-photo gallery at index 2.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = v.getId();
            BabyReview.ReviewImg[] reviewImgs = (BabyReview.ReviewImg[]) v.getTag();
            ArrayList<ProductPhotoItem> photoList = new ArrayList<ProductPhotoItem>();
            for (int i = 0; i < reviewImgs.length; i++) {
                ProductPhotoItem photoItem = new ProductPhotoItem();
                photoItem.isUserReviewPhoto = false;
                photoItem.reviewImg.bigimage = reviewImgs[i].big_img_url;
                photoList.add(photoItem);
            }

            Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", photoList);
            intent.putExtra("product_photo_list_index", position);
            mContext.startActivity(intent);
        }
    };

    /**
     * Child views of one row, looked up once at inflation and kept as the row's tag.
     */
    private class ViewHolder {
        private TextView customerName;
        private LinearLayout verifiedUser;
        private TextView reviewDate;
        private TextViewFixTouchConsume reviewText;
        private TextView replyText;
        private TextView likeText;
        private ImageView replyImg;  //回复图标控件
        private ImageView likeImg;   //喜欢图标控件,爱心图标
        private RatingBar ratingBar;
        private LinearLayout imgVg;   //评论图片容器
        private LinearLayout imgVgTwo;
        private LinearLayout imgVgThree;
        private RelativeLayout countryFlagRl;
        private ImageView countryFlag;//国旗图标
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In BabyReviewActivity, positions above 0 are shifted down by one, so position 3 reads
        // review 2 while position 0 still reads review 0. Elsewhere the position is used as given.
        BabyReview babyReview = (BabyReview) getItem(mContext instanceof BabyReviewActivity && position > 0 ? position - 1
                : position);
        // Without a product id, only the review id is sent to ReviewDetailActivity; with one, both
        // ids go to ReviewDetailAndWaterFallActivity. Both paths apply the same left-in/left-out
        // transition.
        if (TextUtils.isEmpty(mProductId)) {
            Intent i = new Intent(mContext, ReviewDetailActivity.class);
            i.putExtra("review_id", babyReview.review_id);
            ((Activity)mContext).startActivity(i);
            if (mContext != null) {
                ((Activity)mContext).overridePendingTransition(R.anim.transition_left_in,
                        R.anim.transition_left_out);
            }
        } else {
            Intent i = new Intent(mContext, ReviewDetailAndWaterFallActivity.class);
            i.putExtra("review_id", babyReview.review_id);
            i.putExtra("product_id", mProductId);
            ((Activity)mContext).startActivity(i);
            if (mContext != null) {
                ((Activity)mContext).overridePendingTransition(R.anim.transition_left_in,
                        R.anim.transition_left_out);
            }
        }
    }
}
