/*
 * Binds a list of BabyReview objects to review rows and routes taps on each row to other screens.
 * getView reuses rows through a ViewHolder kept in the row tag. It fills the name, date, text,
 * rating, counters, avatar, country flag and verified badge, then picks one of three image-grid
 * helpers by image count. Every image cell shares mOnClickListener, which reads the image array
 * from the cell's tag and the cell's index from its id to open a gallery. Like and share taps go
 * to listeners supplied by the host, and reply and item taps start other activities; the context
 * must be an Activity because several handlers cast it. updateReply and updateReplyLike change a
 * matching item in place and refresh the list.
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
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.CustomerReviewActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.ReviewDetailActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.view.TextViewFixTouchConsume;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;
import com.twitter.sdk.android.core.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ReviewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<BabyReview> mDatas;
    private View.OnClickListener mActionOnClickListener;
    private GlideImageLoader mImageLoader;
    /**
     * When empty, onItemClick opens the plain review detail screen; a non-empty value selects the
     * detail-with-waterfall screen and is passed to it as "product_id".
     */
    private String mProductId = "";
    /**
     * Set by the constructor from the host type: 9 inside BabyReviewActivity, 4 anywhere else.
     */
    private int mCurrentMaxCount = 4;
    /**
     * Host callback for like taps; it receives the tapped like layout, whose tag holds the row
     * position at the moment of the click.
     */
    private View.OnClickListener likeClickListener;
    /**
     * Shared by every image cell the pic helpers create; it depends on those helpers setting the
     * cell tag to the review's whole ReviewImg array and the cell id to its index in that array.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            BabyReview.ReviewImg[] reviewImgs = (BabyReview.ReviewImg[]) v.getTag();
            ArrayList<ProductPhotoItem> product_photo_list = new ArrayList<ProductPhotoItem>();


            // Every image of the review goes into the gallery list, so the gallery can page
            // through all of them and open at the tapped one; for example, tapping the third of
            // five cells sends index 2 with a five-item list.
            for (int i = 0; i < reviewImgs.length; i++) {
                ProductPhotoItem product = new ProductPhotoItem();
                product.isUserReviewPhoto = false;
                product.reviewImg.bigimage = reviewImgs[i].big_img_url;
                product_photo_list.add(product);
            }
            final Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", product_photo_list);
            intent.putExtra("product_photo_list_index", id);
            mContext.startActivity(intent);
        }
    };

    public ReviewsAdapter(Context ctx, ArrayList<BabyReview> datas, View.OnClickListener likeClickListener) {
        mContext = ctx;
        if (mContext instanceof BabyReviewActivity) {
            mCurrentMaxCount = 9;
        } else {
            mCurrentMaxCount = 4;
        }

        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        // One loader serves avatars and review images, showing the product placeholder drawable
        // while an image loads.
        mImageLoader = new GlideImageLoader(ctx, R.drawable.product_placeholder);
        this.likeClickListener = likeClickListener;

    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setShareOnClickListener(View.OnClickListener listener) {
        mActionOnClickListener = listener;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null, which getView and onItemClick treat as
        // nothing to bind or open.
        return mDatas == null || position < 0 || position >= mDatas.size() ? null
                : mDatas.get(position);
    }

    /**
     * Acts only on the first review whose id matches. For example, with a stored count of 3, an
     * incoming 2 or 3 leaves the item alone and skips the refresh, while an incoming 5 stores 5
     * and redraws.
     */
    public void updateReply(String review_id, int reply_count) {
        if (mDatas != null) {
            for (BabyReview item : mDatas) {
                //评论数更新时才更新 显示
                if (item.review_id.equals(review_id) && reply_count > item.reply_count) {
                    item.reply_count = reply_count;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    //更新评论的赞和回复 数
    public void updateReplyLike(String reviewId, int reply, int like, boolean isLike) {
        // The reply count is only ever raised, but the like count and like flag are overwritten
        // unconditionally; the list redraws only when a matching review is found.
        if (mDatas != null) {
            for (BabyReview item : mDatas) {
                if (item.review_id.equals(reviewId)) {
                    if (reply > item.reply_count) {
                        item.reply_count = reply;
                    }
                    item.review_like = like;
                    item.isLike = isLike;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public void setmProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id is valid only until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // Inflation and view lookup happen once per recycled row. A reused row still shows its
        // previous review, so every visibility and listener below is set in both branches of each
        // check.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_review, null);
            holder = new ViewHolder();
            holder.mUserHeaderIv = convertView.findViewById(R.id.detail_user_header);
            holder.mUserHeaderIvNone = convertView.findViewById(R.id.detail_user_header_none);
            holder.mUserName = convertView.findViewById(R.id.detail_user_head_name);
            holder.mUserReviewContent = convertView.findViewById(R.id.detail_user_review_content);
            holder.mReviewDate = convertView.findViewById(R.id.detail_user_head_date);
            holder.mLikeCount = convertView.findViewById(R.id.like_count);
            holder.mReplyCount = convertView.findViewById(R.id.reply_count);
            holder.mUserCountryFlag = convertView.findViewById(R.id.detail_user_headflag);
            holder.mCountryFlagRl = convertView.findViewById(R.id.headflag_rl);
            holder.mUserConfirmFlag = convertView.findViewById(R.id.confirmed_icon);
            holder.mConfirmText = convertView.findViewById(R.id.confirmed_txt);
            holder.mReplyIcon = convertView.findViewById(R.id.reply_img);
            holder.mLikeIcon = convertView.findViewById(R.id.like_img);
            holder.mRatingBar = convertView.findViewById(R.id.reviewrating);
            holder.mPicLineOne = convertView.findViewById(R.id.pic_line_one);
            holder.mPicLineTwo = convertView.findViewById(R.id.pic_line_two);
            holder.mPicLineThree = convertView.findViewById(R.id.pic_line_three);
            holder.mLikeLayout = convertView.findViewById(R.id.like_img_layout);
            holder.mReplyLayout = convertView.findViewById(R.id.reply_img_layout);
            holder.mShareLayout = convertView.findViewById(R.id.share_img_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final BabyReview babyReview = (BabyReview) getItem(position);
        if (babyReview != null) {
            holder.mUserName.setText(babyReview.customer_name.trim());
            holder.mReviewDate.setText(babyReview.formated_date);
            // The converted text is written back into the model, so later binds and any other
            // reader of review_text get the converted string.
            babyReview.review_text = AppUtil.addSchemeForUrl(babyReview.review_text);
            holder.mUserReviewContent.setText(babyReview.review_text);

            // Runs after setText so it works on the text just set on the view.
            AppUtil.addLinkForTextView(holder.mUserReviewContent, mContext);

            holder.mRatingBar.setRating(babyReview.review_rating);
            // Any exception from the counters or the like icon is swallowed; binding carries on
            // with the avatar and the rest of the row.
            try {
                holder.mReplyCount.setText(String.valueOf(babyReview.reply_count));
                holder.mLikeCount.setText(String.valueOf(babyReview.review_like));
                boolean isLike = babyReview.isLike;
                if (!isLike) {
                    holder.mLikeIcon.setImageResource(R.drawable.ic_review_liked);
                } else {
                    holder.mLikeIcon.setImageResource(R.drawable.ic_review_like);
                }
            } catch (Exception e) {
            }

            String itemHeaderImgUrl = babyReview.photo_url;
            // An empty value or the literal string "null" selects the default avatar. A relative
            // path gets the image host from MatchInterfaceFactory prepended, while a value already
            // starting with http is used unchanged.
            if (!TextUtils.isEmpty(itemHeaderImgUrl) && !"null".equals(itemHeaderImgUrl)) {
                if (!itemHeaderImgUrl.startsWith("http")) {
                    itemHeaderImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + itemHeaderImgUrl;
                }
                // The two avatar views overlap; INVISIBLE rather than GONE keeps the hidden one's
                // space so the layout does not shift.
                holder.mUserHeaderIv.setVisibility(View.VISIBLE);
                holder.mUserHeaderIvNone.setVisibility(View.INVISIBLE);
                mImageLoader.loadImage(itemHeaderImgUrl, holder.mUserHeaderIv);
            } else {
                // Clearing the drawable first drops whatever image a recycled row was showing
                // before the default avatar is set.
                holder.mUserHeaderIvNone.setImageDrawable(null);
                holder.mUserHeaderIvNone.setImageResource(R.drawable.ic_user_avatar);
                holder.mUserHeaderIvNone.setVisibility(View.VISIBLE);
                holder.mUserHeaderIv.setVisibility(View.INVISIBLE);
            }

            // Both avatar views share this handler, which opens the customer's review list and
            // applies the slide transition through the Activity cast.
            View.OnClickListener headerClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CustomerReviewActivity.class);
                    intent.putExtra("customer_id", babyReview.customer_id);
                    intent.putExtra("user_name", babyReview.customer_name);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                }
            };
            holder.mUserHeaderIvNone.setOnClickListener(headerClickListener);
            holder.mUserHeaderIv.setOnClickListener(headerClickListener);


            // Guarded against double taps. The reply screen opens only when AppUtil.jumpLogin
            // returns false. The replies are copied into an ArrayList for the intent, and the row
            // position is sent as "index" with request code 2, so the host's result handler can
            // find the row.
            View.OnClickListener replyClick = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (!AppUtil.jumpLogin((Activity) mContext)) {
                        Intent intent = new Intent(mContext, ExploreReplyActivity.class);
                        ArrayList<BabyReview.ReviewReply> review_reply = new ArrayList<BabyReview.ReviewReply>();
                        int lenth = 0;
                        // A review with no replies array sends an empty list.
                        if (babyReview != null && babyReview.review_replies != null) {
                            lenth = babyReview.review_replies.length;
                        }
                        for (int i = 0; i < lenth; i++) {
                            review_reply.add(babyReview.review_replies[i]);
                        }
                        Track.getSingleton().GAEventTrack(mContext, "product",
                                "resent_reviews", "reply",
                                "单品页review回复", null);
                        intent.putExtra("review_reply", review_reply);
                        intent.putExtra("review_id", babyReview.review_id);
                        intent.putExtra("item_id", babyReview.item_id);
                        intent.putExtra("index", position);
                        ((Activity) mContext).startActivityForResult(intent, 2);
                    }
                }
            };
            // The position in the tag lets the host's share listener find the review; the listener
            // stays null until setShareOnClickListener is called.
            holder.mShareLayout.setTag(position);
            holder.mShareLayout.setOnClickListener(mActionOnClickListener);
            // An approved review always shows share. Otherwise share is hidden when the review has
            // images, and shown only when the rating is at least 3. For example, an unapproved
            // review with no images shows share at 3.5 and hides it at 2, and an unapproved review
            // with one image hides it at any rating.
            if (babyReview.approved > 0) {
                holder.mShareLayout.setVisibility(View.VISIBLE);
            } else {
                if (babyReview.review_imgs != null && babyReview.review_imgs.length > 0) {
                    holder.mShareLayout.setVisibility(View.GONE);
                } else {
                    if (babyReview.review_rating >= 3.0f) {
                        holder.mShareLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.mShareLayout.setVisibility(View.GONE);
                    }
                }
            }
            holder.mReplyLayout.setOnClickListener(replyClick);

            // A final copy is needed so the anonymous listener can animate this row's like icon;
            // holder itself is assigned in two branches and is not effectively final.
            final ViewHolder finalHolder = holder;
            View.OnClickListener likeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set at click time, so the host callback sees the position of the
                    // review this row was last bound to; likeClickListener must have been given to
                    // the constructor.
                    v.setTag(position);
                    likeClickListener.onClick(v);
                    //播放Animation动画
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.like_scale);
                    finalHolder.mLikeIcon.startAnimation(animation);
                }

            };
            holder.mLikeLayout.setOnClickListener(likeClick);


            // The flag drawable is looked up by name from the lowercased country code; for
            // example, "US" looks for icon_header_country_us, and a result of 0 or less hides the
            // flag and its container.
            int countryIcon = AppUtil.getResId("icon_header_country_" + babyReview.customer_country_img.toLowerCase());
            if (countryIcon > 0) {
                holder.mCountryFlagRl.setVisibility(View.VISIBLE);
                holder.mUserCountryFlag.setVisibility(View.VISIBLE);
                holder.mUserCountryFlag.setBackgroundResource(countryIcon);
            } else {
                holder.mCountryFlagRl.setVisibility(View.GONE);
                holder.mUserCountryFlag.setVisibility(View.GONE);
            }

            // A positive order value shows the verified icon and text together.
            if (babyReview.order > 0) {
                holder.mUserConfirmFlag.setVisibility(View.VISIBLE);
                holder.mConfirmText.setVisibility(View.VISIBLE);
            } else {
                holder.mConfirmText.setVisibility(View.GONE);
                holder.mUserConfirmFlag.setVisibility(View.GONE);
            }


            // One image uses the single layout, and 2 or 4 images use the two-per-line layout. Any
            // other count goes to the three-per-line helper; for example, 5 images become a line
            // of 3 and a line of 2.
            if (babyReview.review_imgs != null && babyReview.review_imgs.length > 0) {
                int count = babyReview.review_imgs.length;
                if (count == 1) {
                    setOnePicItem(holder, babyReview.review_imgs);
                } else if (count == 2 || count == 4) {
                    setLessThanFourPicItem(holder, babyReview.review_imgs);
                } else {
                    setNinePicItem(holder, babyReview.review_imgs);
                }
            } else {
                // Without images, all three lines are emptied and hidden so a recycled row shows
                // none of its previous pictures.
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
     * Clears all three lines, because a recycled row may hold cells from a review with more
     * images, then puts one large cell in the first line.
     */
    private void setOnePicItem(ViewHolder holder, BabyReview.ReviewImg[] review_imgs) {
        holder.mPicLineOne.removeAllViews();
        holder.mPicLineOne.setVisibility(View.VISIBLE);
        holder.mPicLineTwo.removeAllViews();
        holder.mPicLineThree.removeAllViews();
        holder.mPicLineTwo.setVisibility(View.GONE);
        holder.mPicLineThree.setVisibility(View.GONE);
        String imgUrl = review_imgs[0].big_img_url;
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_one, null);
        imgItem.setOnClickListener(mOnClickListener);
        // Id 0 is the gallery start index that mOnClickListener reads for the only image.
        imgItem.setId(0);
        imgItem.setTag(review_imgs);
        holder.mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);
    }


    /**
     * Two images share the first line. Otherwise, since getView calls this only with 4 images,
     * indices 0 and 1 go to line one and indices 2 and 3 to line two.
     */
    private void setLessThanFourPicItem(ViewHolder holder, BabyReview.ReviewImg[] review_imgs) {
        if (review_imgs.length == 2) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < review_imgs.length; i++) {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_four, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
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
            for (int i = 0; i < review_imgs.length; i++) {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_four, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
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
     * Three cells per line. Exactly 3 fills line one, 4 to 6 split after index 2, and more than 6
     * use all three lines. For example, 7 images give 3, 3 and 1; any index from 6 up lands in
     * line three, so 10 images put 4 there.
     */
    private void setNinePicItem(ViewHolder holder, BabyReview.ReviewImg[] review_imgs) {
        if (review_imgs.length == 3) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < review_imgs.length; i++) {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                holder.mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (review_imgs.length > 3 && review_imgs.length <= 6) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < review_imgs.length; i++) {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                if (i > 2) {
                    holder.mPicLineTwo.addView(imgItem);
                } else {
                    holder.mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (review_imgs.length > 6) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.VISIBLE);
            for (int i = 0; i < review_imgs.length; i++) {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.item_review_pic_nine, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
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
     * In BabyReviewActivity the list position is reduced by one before lookup, with position 0
     * kept as 0; for example, position 3 opens item 2. The tap then opens ReviewDetailActivity, or
     * ReviewDetailAndWaterFallActivity when mProductId is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int truePos = position;
        if (mContext instanceof BabyReviewActivity) {
            if (position > 0) {
                truePos = position - 1;
            }
        }
        final BabyReview babyReview = (BabyReview) getItem(truePos);
        if (babyReview != null) {
            final Intent intent;
            if (TextUtils.isEmpty(mProductId)) {
                intent = new Intent(mContext, ReviewDetailActivity.class);
                intent.putExtra("review_id", babyReview.review_id);
                ((Activity) mContext).startActivity(intent);
                if (mContext != null) {
                    ((Activity) mContext).overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                }
            } else {
                intent = new Intent(mContext, ReviewDetailAndWaterFallActivity.class);
                intent.putExtra("review_id", babyReview.review_id);
                intent.putExtra("product_id", mProductId);
                ((Activity) mContext).startActivity(intent);
                if (mContext != null) {
                    ((Activity) mContext).overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                }
            }
        }
    }

    /**
     * Holds the child views found once per inflated row; it is stored as the row's tag and read
     * back when the row is reused.
     */
    private class ViewHolder {
        /**
         * The three horizontal lines that the pic helpers fill with image cells.
         */
        public LinearLayout mPicLineOne;
        public LinearLayout mPicLineTwo;
        public LinearLayout mPicLineThree;
        /**
         * Avatar views: the loaded photo and the default-avatar fallback, with only one visible at
         * a time.
         */
        public CircleImageView mUserHeaderIv;
        public CircleImageView mUserHeaderIvNone;
        public TextView mUserName;
        public TextViewFixTouchConsume mUserReviewContent;
        public ImageView mUserCountryFlag;
        public RelativeLayout mCountryFlagRl;
        public ImageView mUserConfirmFlag;
        public TextView mConfirmText;
        public TextView mReviewDate;
        public TextView mLikeCount;
        public TextView mReplyCount;
        public ImageView mReplyIcon;
        public ImageView mLikeIcon;
        public RatingBar mRatingBar;
        public RelativeLayout mLikeLayout;
        public RelativeLayout mReplyLayout;
        public RelativeLayout mShareLayout;

    }

}
