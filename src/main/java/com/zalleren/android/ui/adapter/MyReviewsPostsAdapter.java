/*
 * Binds a list of UserReview records into review rows for a list widget, and sends taps on a row
 * or its parts to other screens. getView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag. On every call it refills the text, rating, avatar, country
 * flag, product strip, action buttons and an image grid of up to three lines from the item at that
 * position. Edit, delete, share and like taps go to the listener given to the constructor, with
 * the row position set as the view's tag; reply, product, image and row taps start activities
 * directly. updateReply and updateReplyLike change counts in the shared list in place and redraw,
 * and the context must be an Activity because several handlers cast it.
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

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.PostDetailActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.view.TextViewFixTouchConsume;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import com.twitter.sdk.android.core.R;

import java.util.ArrayList;

/**
 * Acts both as the adapter and as the item click listener, so row rendering and onItemClick read
 * the same list through getItem.
 */
public class MyReviewsPostsAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    /**
     * Used for inflating, for the image loader and for string lookups, and cast to Activity
     * whenever a screen is started or a page transition is set.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept as the caller passed it, not copied. The update methods change its items in place, and
     * a null list makes getCount return 0 and getItem return null.
     */
    private ArrayList<UserReview> mDatas;
    private String mProductId = "";
    /**
     * One loader, created with a product placeholder drawable, serves avatars, product thumbnails
     * and every review picture.
     */
    private GlideImageLoader mImageLoader;
    /**
     * Handles the edit, delete, share and like views of every row. Before a click reaches it, the
     * row position is in the clicked view's tag, so it can find the item with getItem.
     */
    private View.OnClickListener mActionOnClickListener;

    public MyReviewsPostsAdapter(Context context,
            ArrayList<UserReview> userReviews,
            View.OnClickListener actionOnClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = userReviews;
        mImageLoader = new GlideImageLoader(context, R.drawable.product_placeholder);
        mActionOnClickListener = actionOnClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Matches by comparing each item's string reviewId with the decimal text of the int, so 42
     * matches "42" but not "042". The count only grows: with 5 stored replies, a call with 3
     * leaves the row alone and the loop goes on. The loop stops, after one redraw, at the first
     * item that matches and whose count rises.
     */
    public void updateReply(int reviewId, int replyCount) {
        if (mDatas != null) {
            for (UserReview item : mDatas) {
                if (item.reviewId.equals(String.valueOf(reviewId))
                        && replyCount > item.reply_count) {
                    item.reply_count = replyCount;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Finds the first item whose reviewId equals the decimal text of reviewId. The reply count
     * only grows, but the like count and like state are always overwritten. For example, stored 5
     * replies and 10 likes, then a call with (id, 3, 9, false) keeps 5 replies, sets 9 likes and
     * marks the item not liked. The loop then redraws once and stops.
     */
    public void updateReplyLike(int reviewId, int replyCount, int likeCount,
            boolean isLike) {
        if (mDatas != null) {
            for (UserReview item : mDatas) {
                if (item.reviewId.equals(String.valueOf(reviewId))) {
                    if (replyCount > item.reply_count) {
                        item.reply_count = replyCount;
                    }
                    item.review_like = likeCount;
                    item.isLike = isLike;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private int mCurrentMaxCount = 9;

    @Override
    public Object getItem(int position) {
        // Bounds-checked, so any position outside the list returns null instead of throwing.
        // onItemClick depends on this when it asks for position - 1 at position 0.
        return mDatas != null && position >= 0 && position < mDatas.size() ? mDatas
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow order and are not tied to a review.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated only when no recycled view is supplied. The lookups and the
        // wiring of the shared listener below then run once per row view, and recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_review, null);
            holder = new ViewHolder();
            holder.mUserHeaderIv = (CircleImageView) convertView
                    .findViewById(R.id.detail_user_header);
            holder.mUserHeaderIvNone = (CircleImageView) convertView
                    .findViewById(R.id.detail_user_header_none);
            holder.mUserName = (TextView) convertView
                    .findViewById(R.id.detail_user_head_name);
            holder.mUserReviewContent = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.detail_user_review_content);
            holder.mReviewDate = (TextView) convertView
                    .findViewById(R.id.detail_user_head_date);
            holder.mLikeCount = (TextView) convertView
                    .findViewById(R.id.like_count);
            holder.mReplyCount = (TextView) convertView
                    .findViewById(R.id.reply_count);

            holder.mUserCountryFlag = (ImageView) convertView
                    .findViewById(R.id.detail_user_headflag);
            holder.mCountryFlagRl = (RelativeLayout) convertView
                    .findViewById(R.id.headflag_rl);
            holder.mUserConfirmFlag = (ImageView) convertView
                    .findViewById(R.id.confirmed_icon);
            holder.mConfirmText = (TextView) convertView
                    .findViewById(R.id.confirmed_txt);
            holder.mReplyIcon = (ImageView) convertView
                    .findViewById(R.id.reply_img);
            holder.mLikeIcon = (ImageView) convertView
                    .findViewById(R.id.like_img);
            holder.mRatingBar = (RatingBar) convertView
                    .findViewById(R.id.reviewrating);
            holder.mPicLineOne = (LinearLayout) convertView
                    .findViewById(R.id.pic_line_one);
            holder.mPicLineTwo = (LinearLayout) convertView
                    .findViewById(R.id.pic_line_two);
            holder.mPicLineThree = (LinearLayout) convertView
                    .findViewById(R.id.pic_line_three);
            holder.mLikeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.like_img_layout);
            holder.mReplyLayout = (RelativeLayout) convertView
                    .findViewById(R.id.reply_img_layout);
            holder.mShareLayout = (RelativeLayout) convertView
                    .findViewById(R.id.share_img_layout);
            // Share, edit and delete get the shared listener only once, at inflation. The position
            // tags set on every bind further down tell it which row was tapped.
            holder.mShareLayout.setOnClickListener(mActionOnClickListener);
            holder.mProductLayout = (RelativeLayout) convertView
                    .findViewById(R.id.review_product_layout);
            holder.mProductImage = (ImageView) convertView
                    .findViewById(R.id.review_product_image);
            holder.mProductName = (TextView) convertView
                    .findViewById(R.id.review_product_name);
            holder.mEditDeleteLayout = (LinearLayout) convertView
                    .findViewById(R.id.review_edit_delete_layout);
            holder.mEditText = (LinearLayout) convertView
                    .findViewById(R.id.review_edit_text);
            holder.mEditText.setOnClickListener(mActionOnClickListener);
            holder.mDeleteText = (LinearLayout) convertView
                    .findViewById(R.id.review_delete_text);
            holder.mDeleteText.setOnClickListener(mActionOnClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is null only for an out-of-range position. The view is then returned with
        // whatever a recycled row last showed.
        final UserReview item = (UserReview) getItem(position);
        if (item != null) {
            holder.mUserName.setText(item.customerName.trim());
            holder.mReviewDate.setText(item.formated_date);
            holder.mUserReviewContent.requestLayout();

            // The converted text is written back into the list item, so the item keeps it after
            // the first bind and later binds convert it again.
            item.reviewText = AppUtil.addSchemeForUrl(item.reviewText);
            holder.mUserReviewContent.setText(item.reviewText);
            AppUtil.addLinkForTextView(holder.mUserReviewContent, mContext);
            holder.mUserReviewContent.setClickable(false);
            holder.mUserReviewContent.setScroller(null);
            holder.mRatingBar.setRating(item.reviewRating);
            // A reviewType of 1 hides the rating with INVISIBLE, which keeps its space in the
            // layout. onItemClick likewise treats type 0 as a review and any other type as a post.
            if (item.reviewType == 1) {
                holder.mRatingBar.setVisibility(View.INVISIBLE);
            } else {
                holder.mRatingBar.setVisibility(View.VISIBLE);
            }
            holder.mEditDeleteLayout.setVisibility(View.VISIBLE);
            // These tags must be reset on every bind because rows are recycled. Without it, a
            // recycled row would report the position it was first built for.
            holder.mEditText.setTag(position);
            holder.mDeleteText.setTag(position);
            holder.mShareLayout.setTag(position);

            // The product strip appears only when the product id, name and image URL are all
            // non-empty; otherwise it is removed from the layout.
            if (!TextUtils.isEmpty(item.pid)
                    && !TextUtils.isEmpty(item.item_name)
                    && !TextUtils.isEmpty(item.product_image_url)) {
                holder.mProductLayout.setVisibility(View.VISIBLE);
                mImageLoader.loadImage(item.product_image_url,
                        holder.mProductImage);
                holder.mProductName.setText(item.item_name);
            } else {
                holder.mProductLayout.setVisibility(View.GONE);
            }

            // An approved review (approved > 0) always shows share. An unapproved one hides it if
            // it has any pictures or a rating below 3, and shows it otherwise. For example,
            // unapproved, no pictures, rating 4.0 gives visible; rating 2.5 gives gone; approved
            // with pictures gives visible.
            if (item.approved > 0) {
                holder.mShareLayout.setVisibility(View.VISIBLE);
            } else if (item.review_imgs != null
                    && item.review_imgs.length > 0
                    || !(item.reviewRating >= 3.0f)) {
                holder.mShareLayout.setVisibility(View.GONE);
            } else {
                holder.mShareLayout.setVisibility(View.VISIBLE);
            }

            // Any exception from setting the two counts or the like icon is caught and ignored, so
            // binding goes on with the avatar and the rest of the row.
            try {
                holder.mReplyCount.setText(String.valueOf(item.reply_count));
                holder.mLikeCount.setText(String.valueOf(item.review_like));
                boolean hasLike = item.isLike;
                if (!hasLike) {
                    holder.mLikeIcon.setImageResource(R.drawable.ic_review_liked);
                } else {
                    holder.mLikeIcon.setImageResource(R.drawable.ic_review_like);
                }
            } catch (Exception e1) {
            }

            String itemHeaderImgUrl = item.photo_url;
            // The literal string "null" is treated like a missing avatar, and the placeholder
            // avatar view is shown instead.
            if (!TextUtils.isEmpty(itemHeaderImgUrl)
                    && !"null".equals(itemHeaderImgUrl)) {
                // relative avatar paths are resolved against the image host
                if (!itemHeaderImgUrl.startsWith("http")) {
                    // Any value that starts with "http", which includes "https", is used
                    // unchanged; only other values get the host prefix.
                    itemHeaderImgUrl = MatchInterfaceFactory.getMatchInterface()
                            .getImageHost() + itemHeaderImgUrl;
                }
                // Two avatar views share the same spot, and exactly one is visible, so a recycled
                // row never shows both the loaded picture and the default one.
                holder.mUserHeaderIv.setVisibility(View.VISIBLE);
                holder.mUserHeaderIvNone.setVisibility(View.INVISIBLE);
                mImageLoader.loadImage(itemHeaderImgUrl, holder.mUserHeaderIv);
            } else {
                // The drawable is cleared first and then the default avatar resource is set.
                holder.mUserHeaderIvNone.setImageDrawable(null);
                holder.mUserHeaderIvNone
                        .setImageResource(R.drawable.ic_user_avatar);
                holder.mUserHeaderIvNone.setVisibility(View.VISIBLE);
                holder.mUserHeaderIv.setVisibility(View.INVISIBLE);
            }

            // Listeners are created anew on every bind so that each captures the current item and
            // position; the handling code sits in onNoDoubleClick.
            View.OnClickListener replyClick = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // When AppUtil.jumpLogin returns true, the handler stops here and no reply
                    // screen opens.
                    if (AppUtil.jumpLogin((Activity) mContext)) {
                        return;
                    }
                    Intent intent = new Intent(mContext,
                            ExploreReplyActivity.class);
                    // The reply array is copied into an ArrayList for the intent extra; a null
                    // array sends an empty list.
                    ArrayList<BabyReview.ReviewReply> reviewReplies = new ArrayList<BabyReview.ReviewReply>();
                    int length = 0;
                    if (item != null) {
                        if (item.review_replies != null) {
                            length = item.review_replies.length;
                        }
                    }
                    for (int i = 0; i < length; i++) {
                        reviewReplies.add(item.review_replies[i]);
                    }
                    intent.putExtra("review_reply", reviewReplies);
                    intent.putExtra("review_id", item.reviewId);
                    intent.putExtra("item_id", item.pid);
                    // The row position travels as "index", and the screen is started for a result
                    // with request code 2 on the hosting Activity.
                    intent.putExtra("index", position);

                    ((Activity) mContext).startActivityForResult(intent, 2);
                }
            };
            holder.mReplyLayout.setOnClickListener(replyClick);

            View.OnClickListener productClick = new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Taps do nothing without a product id, and binding already hides this strip
                    // in that case. When it opens, the product screen plays the right-to-left page
                    // transition.
                    if (!TextUtils.isEmpty(item.pid)) {
                        Intent intent = new Intent(mContext,
                                ProductDetailABActivity.class);
                        intent.putExtra("product_id", item.pid);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    }
                }
            };
            holder.mProductLayout.setOnClickListener(productClick);

            ViewHolder likeHolder = holder;
            // The tapped view gets the position in its tag before it goes to the shared listener,
            // so the listener knows the row. This row's like icon then plays the like_scale
            // animation.
            View.OnClickListener likeClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setTag(position);
                    mActionOnClickListener.onClick(v);
                    Animation an = AnimationUtils.loadAnimation(mContext,
                            R.anim.like_scale);
                    likeHolder.mLikeIcon.startAnimation(an);
                }
            };
            holder.mLikeLayout.setOnClickListener(likeClick);

            // The flag drawable is found by name from the lower-cased country code; for example,
            // "US" looks up icon_header_country_us. A result of 0 or less hides both the frame and
            // the flag.
            int resid = AppUtil.getResId("icon_header_country_"
                    + (item.customer_country_img.toLowerCase()));
            if (resid > 0) {
                holder.mCountryFlagRl.setVisibility(View.VISIBLE);
                holder.mUserCountryFlag.setVisibility(View.VISIBLE);
                holder.mUserCountryFlag.setBackgroundResource(resid);
            } else {
                holder.mCountryFlagRl.setVisibility(View.GONE);
                holder.mUserCountryFlag.setVisibility(View.GONE);
            }
            // A positive order value shows the confirmed icon and text; zero or less removes both
            // from the layout.
            if (item.order > 0) {
                holder.mUserConfirmFlag.setVisibility(View.VISIBLE);
                holder.mConfirmText.setVisibility(View.VISIBLE);
            } else {
                holder.mConfirmText.setVisibility(View.GONE);
                holder.mUserConfirmFlag.setVisibility(View.GONE);
            }
            // The grid shape depends on the picture count. 1 uses the single layout, 2 or 4 use
            // the two-wide layout, and 3, 5, 6 or more use the three-wide layout. With no
            // pictures, all three lines are emptied and hidden so a recycled row drops its old
            // pictures.
            if (item.review_imgs != null && item.review_imgs.length > 0) {
                int length = item.review_imgs.length;
                if (length == 1) {
                    setOnePicItem(holder, item.review_imgs);
                } else if (length == 2 || length == 4) {
                    setLessThanFourPicItem(holder, item.review_imgs);
                } else {
                    setNinePicItem(holder, item.review_imgs);
                }
            } else {
                holder.mPicLineOne.removeAllViews();
                holder.mPicLineTwo.removeAllViews();
                holder.mPicLineThree.removeAllViews();

                holder.mPicLineOne.setVisibility(View.GONE);
                holder.mPicLineTwo.setVisibility(View.GONE);
                holder.mPicLineThree.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Child views looked up once per inflated row and kept as the row's tag, so binding skips
     * repeated findViewById calls.
     */
    private class ViewHolder {
        public CircleImageView mUserHeaderIv;
        public CircleImageView mUserHeaderIvNone;
        public TextView mUserName;
        public TextView mReviewDate;
        public TextViewFixTouchConsume mUserReviewContent;
        public RatingBar mRatingBar;
        public TextView mLikeCount;
        public TextView mReplyCount;
        public ImageView mUserCountryFlag;
        public RelativeLayout mCountryFlagRl;
        public ImageView mUserConfirmFlag;
        public TextView mConfirmText;
        public ImageView mReplyIcon;
        public ImageView mLikeIcon;
        public LinearLayout mPicLineOne;
        public LinearLayout mPicLineTwo;
        public LinearLayout mPicLineThree;
        public RelativeLayout mProductLayout;
        public ImageView mProductImage;
        public TextView mProductName;
        public LinearLayout mEditDeleteLayout;
        public LinearLayout mEditText;
        public LinearLayout mDeleteText;
        public RelativeLayout mShareLayout;
        public RelativeLayout mReplyLayout;
        public RelativeLayout mLikeLayout;
    }

    // Opens the gallery; the clicked view's id is the image index, its tag the image array
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Rebuilds the whole picture list for the gallery and opens it at the tapped index. For
        // example, tapping the third of five pictures sends five entries and index 2. Each entry
        // carries only the big image URL, with isUserReviewPhoto set to false.
        @Override
        public void onClick(View currentItem) {
            // The grid builders set each picture view's id to its index, starting at 0, and its
            // tag to the full array.
            int position1 = currentItem.getId();
            BabyReview.ReviewImg[] reviewImgs = (BabyReview.ReviewImg[]) currentItem
                    .getTag();

            ArrayList<ProductPhotoItem> galleryImages = new ArrayList<ProductPhotoItem>();
            for (int idx = 0; idx < reviewImgs.length; idx++) {
                ProductPhotoItem temp = new ProductPhotoItem();
                temp.isUserReviewPhoto = false;
                temp.reviewImg.bigimage = reviewImgs[idx].big_img_url;
                galleryImages.add(temp);
            }

            Intent mIntent = new Intent(mContext,
                    BabyDetailImageGalleryActivity.class);
            mIntent.putExtra("product_photo_list", galleryImages);
            mIntent.putExtra("product_photo_list_index", position1);
            mContext.startActivity(mIntent);
        }
    };

    /**
     * Fills line one with a single item_review_pic_one view, given id 0 and the array as its tag,
     * and hides the other two lines.
     */
    private void setOnePicItem(ViewHolder holder,
            BabyReview.ReviewImg[] reviewImgs) {

        // Every line is emptied first because the holder comes from a recycled row. Without this,
        // pictures from earlier rows would pile up next to the new ones.
        holder.mPicLineOne.removeAllViews();
        holder.mPicLineOne.setVisibility(View.VISIBLE);
        holder.mPicLineTwo.removeAllViews();
        holder.mPicLineThree.removeAllViews();
        holder.mPicLineTwo.setVisibility(View.GONE);
        holder.mPicLineThree.setVisibility(View.GONE);

        String imgUrl = reviewImgs[0].big_img_url;
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                R.layout.item_review_pic_one, null);
        imgItem.setOnClickListener(mOnClickListener);
        imgItem.setId(0);
        imgItem.setTag(reviewImgs);

        holder.mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);
    }

    /**
     * Two pictures go side by side in line one. Otherwise, which getView only allows for four,
     * indexes 0 and 1 go in line one and indexes 2 and up go in line two, giving a 2 by 2 grid.
     */
    private void setLessThanFourPicItem(ViewHolder holder,
            BabyReview.ReviewImg[] reviewImgs) {
        if (reviewImgs.length == 2) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();

            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < reviewImgs.length; i++) {
                String imgUrl = reviewImgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                        R.layout.item_review_pic_four, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(reviewImgs);
                holder.mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < reviewImgs.length; i++) {
                String imgUrl = reviewImgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                        R.layout.item_review_pic_four, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(reviewImgs);
                if (i > 1) {
                    holder.mPicLineTwo.addView(imgItem);
                } else {
                    holder.mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        }
    }

    /**
     * Lays out three per line. Exactly 3 fills line one. From 4 to 6, indexes 0 to 2 go in line
     * one and the rest in line two. Above 6, indexes 0 to 2, 3 to 5 and 6 onward fill lines one,
     * two and three, so 8 pictures split as 3, 3 and 2. Only lengths of 3 and above match a
     * branch, and getView calls this with 3, 5, 6 or more.
     */
    private void setNinePicItem(ViewHolder holder,
            BabyReview.ReviewImg[] reviewImgs) {
        if (reviewImgs.length == 3) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < reviewImgs.length; i++) {
                String imgUrl = reviewImgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                        R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(reviewImgs);
                holder.mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (reviewImgs.length > 3 && reviewImgs.length <= 6) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();

            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.GONE);

            for (int i = 0; i < reviewImgs.length; i++) {
                String imgUrl = reviewImgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                        R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(reviewImgs);
                if (i > 2) {
                    holder.mPicLineTwo.addView(imgItem);
                } else {
                    holder.mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (reviewImgs.length > 6) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();

            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.VISIBLE);

            for (int i = 0; i < reviewImgs.length; i++) {
                String imgUrl = reviewImgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(
                        R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(reviewImgs);
                // With more than nine pictures, every index from 6 upward goes into line three, so
                // that line holds more than three views.
                if (i <= 2) {
                    holder.mPicLineOne.addView(imgItem);
                } else if (i > 2 && i < 6) {
                    holder.mPicLineTwo.addView(imgItem);
                } else if (i > 5) {
                    holder.mPicLineThree.addView(imgItem);
                }

                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        }
    }

    /**
     * Reads the item at position - 1, so widget position 1 opens the first item, and position 0
     * hits getItem(-1), gets null and does nothing. Items with an empty reviewId are also ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        UserReview item = (UserReview) getItem(position - 1);
        if (item != null && !TextUtils.isEmpty(item.reviewId)) {
            // Type 0 opens the review detail screen with both the review and product ids; any
            // other type opens the post screen with the review id only. The same page transition
            // follows either one.
            if (item.reviewType == 0) {
                Intent i = new Intent(mContext,
                        ReviewDetailAndWaterFallActivity.class);
                i.putExtra("review_id", item.reviewId);
                i.putExtra("product_id", item.pid);
                ((Activity) mContext).startActivity(i);
            } else {
                Intent i = new Intent(mContext, PostDetailActivity.class);
                i.putExtra("review_id", item.reviewId);
                ((Activity) mContext).startActivity(i);
            }
            if (mContext != null) {
                ((Activity) mContext).overridePendingTransition(
                        R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            }
        }
    }
}
