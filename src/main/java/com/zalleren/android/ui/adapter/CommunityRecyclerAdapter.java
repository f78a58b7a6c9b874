/*
 * Binds community review entries into recycler rows: rating, avatar, name, linked text, country
 * flag, date, reply and like counts, related product and a grid of up to three rows of review
 * images. Most clicks are handled by shared listeners that read view tags set in onBind. The reply
 * area carries the whole item, the product area its id, and each picture tile its index as view id
 * and the image list as tag. Like and share taps pass the row position to listeners set from
 * outside, and whole-row taps go to OnRecyclerItemClickListener. addLike, updateReply and
 * updateReplyLike change the stored items and then refresh the whole list.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.model.ReviewImgs;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.CustomerReviewActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.view.TextViewFixTouchConsume;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.Track;
import com.twitter.sdk.android.core.R;

import java.util.ArrayList;

public class CommunityRecyclerAdapter extends BaseRecyclerViewAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private GlideImageLoader mImageLoader;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private View.OnClickListener mLikeClickListener;
    private View.OnClickListener mShareClickListener;
    /**
     * Opens the reply screen for the review that onBind stored as the reply layout's tag.
     */
    private View.OnClickListener mReplyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReviewAllPhotosItemData itemData = (ReviewAllPhotosItemData) v.getTag();
            // When jumpLogin returns true the tap ends here, before any reply screen is built.
            if (AppUtil.jumpLogin((Activity) mContext)) {
                return;
            }
            if (itemData != null) {
                // The reply screen is started for a result with request code 9527, so the hosting
                // activity gets its answer. This is also why mContext must be an Activity.
                Intent answerIntent = new Intent(mContext, ExploreReplyActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList("review_reply", itemData.reviewReplies);
                mBundle.putString("review_id", String.valueOf(itemData.reviewId));
                mBundle.putString("item_id", String.valueOf(itemData.productId));
                Track.getSingleton().GAEventTrack(mContext, "community", "review_list", "reply", "community页review回复", null);
                answerIntent.putExtras(mBundle);
                ((Activity) mContext).startActivityForResult(answerIntent, 9527);
            }
        }
    };

    /**
     * Opens the product detail page for the product id that onBind stored as the product layout's
     * tag.
     */
    private View.OnClickListener mProductOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String productId = (String) v.getTag();
            Intent intent = new Intent(mContext, ProductDetailABActivity.class);
            // Concatenating with "" turns a null tag into the text "null" rather than a null
            // extra.
            intent.putExtra("product_id", "" + productId);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };

    /**
     * Opens the full-screen gallery at the tapped picture. The tile's view id holds its index and
     * its tag holds the review's whole image list, both set when the grid is built.
     */
    private View.OnClickListener mPicOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = v.getId();
            ArrayList<ReviewImgs> tag = (ArrayList<ReviewImgs>) v.getTag();
            ArrayList<ProductPhotoItem> listData = new ArrayList<ProductPhotoItem>();
            for (int i = 0; i < tag.size(); i++) {
                ProductPhotoItem productPhotoItem = new ProductPhotoItem();
                // Each gallery entry carries only the large image URL, while the grid tiles load
                // the mobile-sized one.
                productPhotoItem.isUserReviewPhoto = false;
                productPhotoItem.reviewImg.bigimage = tag.get(i).bigimage;
                listData.add(productPhotoItem);
            }
            Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", listData);
            intent.putExtra("product_photo_list_index", pos);
            mContext.startActivity(intent);
        }
    };

    /**
     * The Context must be an Activity, because the click handlers cast it to start activities and
     * to override transitions.
     */
    public CommunityRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        this.mImageLoader = new GlideImageLoader(mContext, R.drawable.loading_failed_img_ph);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Must be set before the first like tap, because the like handler in onBind calls it without a
     * null check.
     */
    public void setmLikeClickListener(View.OnClickListener mLikeClickListener) {
        this.mLikeClickListener = mLikeClickListener;
    }

    /**
     * Must be set before the first share tap, because the share handler in onBind calls it without
     * a null check.
     */
    public void setmShareClickListener(View.OnClickListener mShareClickListener) {
        this.mShareClickListener = mShareClickListener;
    }

    /**
     * Toggles the liked state locally and moves the count by one. For example, an unliked item
     * with 5 becomes liked with 6, and a second call makes it unliked with 5 again. Nothing
     * changes when getItemDataByPosition finds no item at pos.
     */
    public void addLike(int pos) {
        if (getItemDataByPosition(pos) != null) {
            ((ReviewAllPhotosItemData) mDatas.get(pos)).isLike = !((ReviewAllPhotosItemData) mDatas.get(pos)).isLike;
            if (((ReviewAllPhotosItemData) mDatas.get(pos)).isLike) {
                ((ReviewAllPhotosItemData) mDatas.get(pos)).like++;
            } else {
                ((ReviewAllPhotosItemData) mDatas.get(pos)).like--;
            }
            // Rebinds all visible rows, which redraws this row's icon and count.
            notifyDataSetChanged();
        }
    }

    /**
     * Raises the reply count of the first review with this id whose stored count is lower. For
     * example, stored 3 and reply 5 gives 5, while reply 2 leaves it at 3. A lower or equal count
     * never shrinks the stored value.
     */
    public void updateReply(int reviewid, int reply) {
        if (mDatas != null) {
            for (Object obj : mDatas) {
                ReviewAllPhotosItemData data = (ReviewAllPhotosItemData) obj;
                if (data.reviewId == reviewid && reply > data.reply) {
                    data.reply = reply;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Changes only the first review with a matching id. Its reply count only grows, as in
     * updateReply, while like and isLike are overwritten whatever their stored values.
     */
    public void updateReplyLike(int reviewid, int reply, int like, boolean isLike) {
        if (mDatas != null) {
            for (Object obj : mDatas) {
                ReviewAllPhotosItemData data = (ReviewAllPhotosItemData) obj;
                if (data.reviewId == reviewid) {
                    if(reply > data.reply) {
                        data.reply = reply;
                    }
                    data.like=like;
                    data.isLike = isLike;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, and the RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_recycler_item_layout, parent, false);
        viewHolder holder = new viewHolder(layout);
        return holder;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, int RealPosition, final ReviewAllPhotosItemData data) {
        if (holder instanceof viewHolder) {
            final viewHolder hoder = (viewHolder) holder;
            //设置评分 ---只有reviewType==0 时显示，否则隐藏
            if (data.reviewType == 0) {
                hoder.mRatingBar.setVisibility(View.VISIBLE);
                hoder.mRatingBar.setRating(data.rate);
            } else {
                hoder.mRatingBar.setVisibility(View.GONE);
            }

            //加载用户头像
            String itemHeaderImgUrl = data.customerPhotoUrl;
            // The literal string "null" is treated like a missing URL and falls back to the
            // default avatar.
            if (!TextUtils.isEmpty(itemHeaderImgUrl) && !"null".equals(itemHeaderImgUrl)) {
                // A relative path gets the image host from the match interface in front of it, and
                // a URL starting with http is used unchanged.
                if (!itemHeaderImgUrl.startsWith("http")) {
                    itemHeaderImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + itemHeaderImgUrl;
                }
                mImageLoader.loadImage(itemHeaderImgUrl, hoder.mUserHeaderIv);
            } else {
                // Clearing first drops any avatar left over from a recycled row before the
                // placeholder is set.
                hoder.mUserHeaderIv.setImageDrawable(null);
                hoder.mUserHeaderIv.setImageResource(R.drawable.default_customer_img);
            }
            // A new listener is made on each bind so that it captures this row's data for the
            // customer page.
            hoder.mUserHeaderIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CustomerReviewActivity.class);
                    intent.putExtra("customer_id", data.customerId);
                    intent.putExtra("user_name", data.customerName);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            });

            //设置用户昵称
            if (!TextUtils.isEmpty(data.customerName)) {
                hoder.mUserName.setText(data.customerName);
            } else {
                hoder.mUserName.setText("");
            }

            //设置评价内容
            if (!TextUtils.isEmpty(data.content)) {
                // The converted text is written back into the item, so later binds of this item
                // start from content that is already converted.
                data.content = AppUtil.addSchemeForUrl(data.content);
                hoder.mUserReviewContent.setText(data.content);
                AppUtil.addLinkForTextView(hoder.mUserReviewContent, mContext);
            } else {
                hoder.mUserReviewContent.setText("");
            }
            //设置用户国家
            int resId = AppUtil.getResId("icon_header_country_" + data.customerCountryImg.toLowerCase());
            // A positive resource id means a flag drawable exists for the lowercased country code.
            // Otherwise the whole country block is hidden, not just the image.
            if (resId > 0) {
                hoder.mCountryLayout.setVisibility(View.VISIBLE);
                hoder.mUserCountryFlag.setVisibility(View.VISIBLE);
                hoder.mUserCountryFlag.setBackgroundResource(resId);
            } else {
                hoder.mCountryLayout.setVisibility(View.GONE);
                hoder.mUserCountryFlag.setVisibility(View.GONE);
            }
            //设置点评日期
            hoder.mReviewDate.setText(AppUtil.getDate(data.dateAdded));
            //设置回复layout
            hoder.mReplyCount.setText(String.valueOf(data.reply));
            // The shared reply listener reads this tag to learn which review's replies to open.
            hoder.mReplyLayout.setTag(data);
            hoder.mReplyLayout.setOnClickListener(mReplyOnClickListener);
            //设置点赞图标以及点赞数量
            hoder.mLikeCount.setText(String.valueOf(data.like));
            if (data.isLike) {
                hoder.mLikeIcon.setImageResource(R.drawable.explore_like_icon_s);
            } else {
                hoder.mLikeIcon.setImageResource(R.drawable.explore_like_icon_n);
            }
            //是否显示用户确认图标
            if (data.order > 0) {
                // Any positive order value shows both the confirmation icon and its text, and zero
                // or below hides both.
                hoder.mUserConfirmFlag.setVisibility(View.VISIBLE);
                hoder.mConfirmText.setVisibility(View.VISIBLE);
            } else {
                hoder.mConfirmText.setVisibility(View.GONE);
                hoder.mUserConfirmFlag.setVisibility(View.GONE);
            }
            // The position is read when the tap happens, not at bind time, and is stored as the
            // tapped view's tag for the outside like listener. The icon animation starts after
            // that listener returns.
            hoder.mLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(getRealPosition(holder));
                    mLikeClickListener.onClick(v);
                    Animation an = AnimationUtils.loadAnimation(mContext, R.anim.explore_like_anim);
                    hoder.mLikeIcon.startAnimation(an);
                }
            });
            // Passes the row position to the outside share listener in the same way as the like
            // handler.
            hoder.mShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(getRealPosition(holder));
                    mShareClickListener.onClick(v);
                }
            });

            // The related product shows only when it has an id, a name and at least one image, and
            // only the first image is loaded.
            if (TextUtils.isEmpty(data.product_id) || TextUtils.isEmpty(data.product_name) || data.product_imgs == null || data.product_imgs.size() <= 0) {
                hoder.mProductLayout.setVisibility(View.GONE);
            } else {
                hoder.mProductLayout.setVisibility(View.VISIBLE);
                hoder.mProductName.setText(data.product_name);
                // The shared product listener reads this id from the tag.
                hoder.mProductLayout.setTag(data.product_id);
                hoder.mProductLayout.setOnClickListener(mProductOnClickListener);
                mImageLoader.loadImage(data.product_imgs.get(0).img_url, hoder.mProductPic);
            }

            //设置图片layout
            ArrayList<ReviewImgs> imgUrlList = data.reviewImgsList;
            // Picks the layout by image count. One image uses setOnePicItem, two and four images
            // go to setLessThanFourPicItem in rows of two, and every other count goes to
            // setNinePicItem in rows of three. For one image setNinePicItem is also called but
            // matches none of its branches, so the single tile stays.
            if (imgUrlList != null && imgUrlList.size() > 0) {
                if (imgUrlList.size() == 1) {
                    setOnePicItem(hoder, imgUrlList);
                }
                if (imgUrlList.size() == 2 || imgUrlList.size() == 4) {
                    setLessThanFourPicItem(hoder, imgUrlList);
                } else {
                    setNinePicItem(hoder, imgUrlList);
                }
            } else {
                // A recycled row may still hold tiles from another review, so all three rows are
                // emptied and hidden.
                hoder.mPicLineOne.removeAllViews();
                hoder.mPicLineTwo.removeAllViews();
                hoder.mPicLineThree.removeAllViews();
                hoder.mPicLineOne.setVisibility(View.GONE);
                hoder.mPicLineTwo.setVisibility(View.GONE);
                hoder.mPicLineThree.setVisibility(View.GONE);
            }

            ((viewHolder) holder).itemView.setTag(getRealPosition(holder));
            ((viewHolder) holder).itemView.setOnClickListener(this);
        }
    }

    /**
     * Shows one large tile in the first row. View id 0 and the full list as tag let the gallery
     * open at the first image.
     */
    private void setOnePicItem(viewHolder holder, ArrayList<ReviewImgs> imgUrls) {
        // line one
        holder.mPicLineOne.removeAllViews();
        holder.mPicLineOne.setVisibility(View.VISIBLE);
        holder.mPicLineTwo.removeAllViews();
        holder.mPicLineThree.removeAllViews();
        holder.mPicLineTwo.setVisibility(View.GONE);
        holder.mPicLineThree.setVisibility(View.GONE);

        String imgUrl = imgUrls.get(0).moblieimage;
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_one_item, null);
        imgItem.setOnClickListener(mPicOnClickListener);
        imgItem.setId(0);
        imgItem.setTag(imgUrls);
        holder.mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);
    }

    /**
     * A list of two puts both tiles in one row. Any other size is laid out two per row, with
     * indices 0-1 in row one and 2-3 in row two. onBind only passes two or four.
     */
    private void setLessThanFourPicItem(viewHolder holder, ArrayList<ReviewImgs> imgUrlList) {
        if (imgUrlList.size() == 2) {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_two_item, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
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
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_two_item, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                // With four images, indices 2 and 3 go to the second row.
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
     * Lays tiles out three per row. Three images fill row one, four to six fill rows one and two,
     * and more than six also use row three. A list smaller than three matches no branch and leaves
     * the rows as they are.
     */
    private void setNinePicItem(viewHolder holder, ArrayList<ReviewImgs> imgUrlList) {
        if (imgUrlList.size() == 3) {// 只有一行图片
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_thr_item, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                holder.mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (imgUrlList.size() > 3 && imgUrlList.size() <= 6) {// 有两行图片
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_thr_item, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                // Five images, for example, put indices 0-2 in row one and 3-4 in row two.
                if (i > 2) {
                    holder.mPicLineTwo.addView(imgItem);
                } else {
                    holder.mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (imgUrlList.size() > 6) {// 三行都有 图片
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();
            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.review_pic_thr_item, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                // Indices 0-2 go to row one, 3-5 to row two, and every index from 6 up to row
                // three, so ten images put four tiles in the third row.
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
     * Has no body. This adapter binds its review rows through the other onBind.
     */
    @Override
    public void onBind(RecyclerView.ViewHolder holder, int RealPosition, ProductInfo data) {

    }

    /**
     * Row taps are passed on only when a listener is set, and the row's tag holds the position set
     * in onBind.
     */
    @Override
    public void onClick(View v) {
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v);
        }
    }

    /**
     * Receives the tapped row view, whose tag carries its position.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Holds every view of one community row, looked up once when the row is created and reused on
     * each bind.
     */
    public class viewHolder extends BaseRecyclerViewAdapter.Holder {
        public CircleImageView mUserHeaderIv;//用户头像
        public TextView mUserName;//用户昵称
        public TextViewFixTouchConsume mUserReviewContent;//评价内容
        public TextView mReviewDate;//点评时间
        public TextView mLikeCount;//点赞数量
        public TextView mReplyCount;//回复数量
        public ImageView mUserCountryFlag;//用户国家
        public ImageView mUserConfirmFlag;//用户确认图标
        public TextView mConfirmText;//用户确认字样
        public ImageView mReplyIcon;//回复图标
        public ImageView mLikeIcon;//点赞图标
        public RatingBar mRatingBar;//评分
        public LinearLayout mPicLineOne;//pic line one
        public LinearLayout mPicLineTwo;//pic line  two
        public LinearLayout mPicLineThree;//pic line three
        public RelativeLayout mCountryLayout;//user country layout
        public RelativeLayout mProductLayout;//相关商品
        public ImageView mProductPic;//商品图片
        public TextView mProductName;//商品名
        public RelativeLayout mLikeLayout;//like layout
        public RelativeLayout mReplyLayout;//reply layout
        public RelativeLayout mShareLayout;//share layout

        public viewHolder(View itemView) {
            super(itemView);

            mUserHeaderIv = itemView.findViewById(R.id.user_header_iv);
            mUserName = itemView.findViewById(R.id.user_nickname_text);
            mUserReviewContent = itemView.findViewById(R.id.user_review_content);
            mReviewDate = itemView.findViewById(R.id.user_photo_date_text);
            mLikeCount = itemView.findViewById(R.id.community_like_count_tv);
            mReplyCount = itemView.findViewById(R.id.community_reply_count_tv);
            mUserCountryFlag = itemView.findViewById(R.id.user_country_flag);
            mUserConfirmFlag = itemView.findViewById(R.id.user_confirm_flag);
            mConfirmText = itemView.findViewById(R.id.user_confirm_text);
            mReplyIcon = itemView.findViewById(R.id.community_reply_icon);
            mLikeIcon = itemView.findViewById(R.id.community_like_icon);
            mRatingBar = itemView.findViewById(R.id.user_photo_ratingbar);
            mPicLineOne = itemView.findViewById(R.id.pic_line_one);
            mPicLineTwo = itemView.findViewById(R.id.pic_line_two);
            mPicLineThree = itemView.findViewById(R.id.pic_line_three);
            mCountryLayout = itemView.findViewById(R.id.user_country_layout);
            mProductLayout = itemView.findViewById(R.id.community_related_product);
            mProductPic = itemView.findViewById(R.id.product_small_imageview);
            mProductName = itemView.findViewById(R.id.product_name_textview);
            mLikeLayout = itemView.findViewById(R.id.community_like_layout);
            mReplyLayout = itemView.findViewById(R.id.community_reply_layout);
            mShareLayout = itemView.findViewById(R.id.community_share_layout);
        }
    }
}
