/*
 * Binds review rows that show a reviewer's name, avatar, rating, date, reply and like counts, and
 * the first review photo, reusing row views through a holder kept as each view's tag. Like taps go
 * to the listener given at construction, with the row position set as the tapped view's tag. Reply
 * taps open the reply screen for a result. The row width is measured once after binding and shared
 * with the preload methods, so prefetching asks for square images of that size and gets no size
 * until the width is known. Dates arrive as seconds and are shown in a medium date style in the
 * saved or device language.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.model.ReviewImgs;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductReviewPhotoAdapter extends BaseGroupAdapter<ReviewAllPhotosItemData> {

    private LayoutInflater mInflater;

    /**
     * Receives both like-icon and like-text taps, and the tapped view carries the row position as
     * its tag when this runs.
     */
    private View.OnClickListener mLikeClickListener;

    /**
     * Built once in the constructor, so a language saved later only affects adapters created
     * afterwards.
     */
    private DateFormat mDateFormat;

    // 列表项宽度， 用于计算预加载图片的尺寸
    private int mItemWidth = -1;

    public ProductReviewPhotoAdapter(Context context, ArrayList<ReviewAllPhotosItemData> list, View.OnClickListener clickListener) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
        mLikeClickListener = clickListener;

        // An empty saved language falls back to the device locale, and a non-empty value is used
        // as a bare language code with no country part.
        String language = FileUtil.loadString("pref_language");
        Locale local = null;
        if (!TextUtils.isEmpty(language)) {
            local = new Locale(language);
        } else {
            local = Locale.getDefault();
        }
        mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, local);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReviewPhotoHolder holder;
        final ReviewPhotoHolder itemHolder;
        if (convertView == null) {
            // Inflated without a parent, so no parent is used to apply the root layout parameters
            // here.
            convertView = mInflater.inflate(R.layout.review_photo_item, null);
            holder = new ReviewPhotoHolder();

            holder.userNameTv = convertView.findViewById(R.id.user_name);
            holder.contentTv = convertView.findViewById(R.id.review_content);
            holder.dateTv = convertView.findViewById(R.id.review_date);
            holder.photoIv = convertView.findViewById(R.id.review_photo);
            holder.userHeaderIv = convertView.findViewById(R.id.user_header);

            holder.replyText = convertView.findViewById(R.id.reply_text);
            holder.likeText = convertView.findViewById(R.id.like_text);
            holder.replyImg = convertView.findViewById(R.id.reply_img);
            holder.likeImg = convertView.findViewById(R.id.like_img);

            holder.ratingBar = convertView.findViewById(R.id.user_review_rating);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ReviewPhotoHolder) convertView.getTag();
        }

        final ReviewAllPhotosItemData item = getItem(position);

        if (item != null) {
            holder.userNameTv.setText(item.customerName);
            holder.contentTv.setText(item.content);

            holder.dateTv.setText(getDate(item.dateAdded));

            holder.ratingBar.setRating(item.rate);
            // Copied into a final local so the click listeners below can reach this row's like
            // icon.
            itemHolder = holder;

            // An exception while setting the counts or the like icon is printed, and the rest of
            // the row is still bound.
            try {
                holder.replyText.setText(String.valueOf(item.reply));
                holder.likeText.setText(String.valueOf(item.like));
                if(!item.isLike)
                {
                    holder.likeImg.setImageResource(R.drawable.report_grid_ic_like);
                }else
                {
                    holder.likeImg.setImageResource(R.drawable.report_grid_ic_like_action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            View.OnClickListener replyClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply screen opens only when AppUtil.jumpLogin returns false, and
                    // mContext must be an Activity or these casts throw.
                    if(!AppUtil.jumpLogin((Activity) mContext))
                    {
                        Intent intent = new Intent(mContext, ExploreReplyActivity.class);
                        Bundle bundle = new Bundle();
                        // The reply screen gets the existing replies plus the review and product
                        // ids as strings, and it is started with request code 9527 so the hosting
                        // Activity receives the result.
                        bundle.putParcelableArrayList("review_reply", item.reviewReplies);
                        bundle.putString("review_id", String.valueOf(item.reviewId));
                        bundle.putString("item_id", String.valueOf(item.productId));
                        Track.getSingleton().GAEventTrack(mContext, "community", "review_list", "reply", "community页review回复", null);
                        intent.putExtras(bundle);
                        ((Activity) mContext).startActivityForResult(intent, 9527);
                    }
                }
            };

            holder.replyImg.setOnClickListener(replyClick);
            holder.replyText.setOnClickListener(replyClick);

            holder.likeImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position tag is how the shared listener knows which row was liked, and
                    // the animation plays on this row's icon.
                    v.setTag(position);
                    mLikeClickListener.onClick(v);
                    Animation an = AnimationUtils.loadAnimation(mContext, R.anim.scale_anim);
                    itemHolder.likeImg.startAnimation(an);
                }
            });
            // Same handling as the icon, so a tap on the count also animates the icon.
            holder.likeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setTag(position);
                    mLikeClickListener.onClick(v);
                    Animation an = AnimationUtils.loadAnimation(mContext, R.anim.scale_anim);
                    itemHolder.likeImg.startAnimation(an);
                }
            });

            final String itemHeaderImgUrl = item.customerPhotoUrl;
            // The literal string "null" is treated as missing, the same as an empty value.
            if (!TextUtils.isEmpty(itemHeaderImgUrl) && !"null".equals(itemHeaderImgUrl)) {
                String url = itemHeaderImgUrl;

                // Relative paths get the image host prepended, and anything starting with http,
                // including https, is used unchanged.
                if (!itemHeaderImgUrl.startsWith("http")) {
                    url = MatchInterfaceFactory.getMatchInterface().getImageHost()
                            + itemHeaderImgUrl;
                }

                mImageLoader.setPlaceHolderResId(R.drawable.icon_head_load);
                mImageLoader.loadImage(url, holder.userHeaderIv);
            } else {
                // Cleared first so a recycled row does not keep the previous avatar, then the
                // placeholder is shown.
                holder.userHeaderIv.setImageDrawable(null);
                holder.userHeaderIv.setImageResource(R.drawable.icon_head_load);
            }

            // 获取列表项宽度
            if (mItemWidth == -1) {
                // The width is read later on the UI thread rather than during binding, and until
                // then mItemWidth stays -1 so preloading gets no size.
                final ImageView itemPhotoView = holder.photoIv;
                holder.photoIv.post(new Runnable() {
                    @Override
                    public void run() {
                        mItemWidth = itemPhotoView.getWidth();
                    }
                });
            }

            final ArrayList<ReviewImgs> imgUrlList = item.reviewImgsList;
            // Reset before binding so a recycled row keeps neither the previous photo nor its
            // ratio, and an item with no images leaves the photo empty.
            holder.photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.photoIv.setScale(1.0f);
            holder.photoIv.setImageDrawable(null);
            if (null != imgUrlList && imgUrlList.size() > 0) {
                // Only the first image's moblieimage URL is displayed.
                String imgUrl = imgUrlList.get(0).moblieimage;
                if (item.reviewImgsWeightSize != 0 && item.reviewImgsHeightSize != 0
                        && !TextUtils.isEmpty(imgUrlList.get(0).moblieimage)) {
                    // Height over width, for example 600 and 800 give 0.75, and this is skipped
                    // when either size is 0.
                    float scale = ((float) item.reviewImgsHeightSize / (float)item.reviewImgsWeightSize);
                    holder.photoIv.setScale(scale);
                }

                if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                    mImageLoader.setPlaceHolderResId(R.drawable.icon_camera_load);
                    mImageLoader.loadImage(imgUrl, holder.photoIv);
                } else {
                    holder.photoIv.setImageDrawable(null);
                    holder.photoIv.setImageResource(R.drawable.icon_camera_load);
                }
            }   
        }
        return convertView;
    }

    final class ReviewPhotoHolder {
        public TextView userNameTv;

        public TextView contentTv;

        public TextView dateTv;

        public FixedShapeImageView photoIv;

        public CircleImageView userHeaderIv;

        private TextView replyText;

        private ImageView replyImg;

        private TextView likeText;

        private ImageView likeImg;

        private RatingBar ratingBar;

    }

    /**
     * Parses the value as epoch seconds and multiplies by 1000 for Date's milliseconds. An empty
     * value gives an empty string, and text that is not a number is shown unchanged.
     */
    private String getDate(String customerTime) {
        String timeStr = "";

        if (TextUtils.isEmpty(customerTime)) {
            return timeStr;
        }

        try {
            long lcc_time = Long.valueOf(customerTime);
            timeStr = mDateFormat.format(new Date(lcc_time * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            timeStr = customerTime;
        }
        return timeStr;
    }

    @Override
    protected int[] getGlidePreloadSize(ReviewAllPhotosItemData item, int adapterPosition, int perItemPosition) {
        final int[] preloadSize;

        if (mItemWidth != -1) {
            int preloadItemWidth = mItemWidth;
            int preloadItemHeight = mItemWidth;
            preloadSize = new int[]{preloadItemWidth, preloadItemHeight};
        } else {
            preloadSize = new int[]{};
        }

        return preloadSize;
    }

    @Override
    protected GenericRequestBuilder getGlidePreloadRequestBuilder(ReviewAllPhotosItemData model) {
        if (model == null) {
            return mImageLoader.beginImageLoad("", null, false);
        } else {

            String imageUrl = "";

            final ArrayList<ReviewImgs> imgUrlList = model.reviewImgsList;
            if (null != imgUrlList && imgUrlList.size() > 0) {
                imageUrl = imgUrlList.get(0).middleimage;
            }

            return mImageLoader.beginImageLoad(imageUrl, null, false);
        }
    }
}
