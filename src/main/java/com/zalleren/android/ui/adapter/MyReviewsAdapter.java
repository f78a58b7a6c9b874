/*
 * Binds a list of a user's reviews to list rows and routes taps on those rows to other screens.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * on every bind resets each view, because rows are recycled and may still show another review.
 * Share and like taps are forwarded to the listener given to the constructor, with the row
 * position in the tapped view's tag. Reply, product, photo and whole-row taps start activities
 * directly, which requires the context to be an Activity. updateReply and updateReplyLike change
 * counts in the shared list by review id and then ask the list to redraw.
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
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * 我的Review Adapter
 */
public class MyReviewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * The list the caller passed in, kept by reference and not copied, so the update methods
     * change the caller's objects too. When it is null the adapter shows no rows.
     */
    private ArrayList<UserReview> mDatas;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Created with R.drawable.default_pic, and reused for avatars, product thumbnails and every
     * review photo in all rows.
     */
    private GlideImageLoader mImageLoader;
    /**
     * Receives both share and like taps; it can read the row position from the tapped view's tag.
     */
    private View.OnClickListener mActionOnClickListener;

    public MyReviewsAdapter(Context context, ArrayList<UserReview> datas, View.OnClickListener onClickListener)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        mImageLoader = new GlideImageLoader(context, R.drawable.default_pic);
        mActionOnClickListener = onClickListener;
    }

    @Override
    public int getCount()
    {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Finds the first review whose String reviewId equals the decimal form of reviewId (7 matches
     * "7") and raises its reply count. A smaller or equal count is ignored, so a stale value never
     * lowers the shown number. It redraws only when a count changes.
     */
    public void updateReply(int reviewId, int reply)
    {
        if (mDatas != null)
        {
            for (UserReview item : mDatas)
            {
                if (item.reviewId.equals(String.valueOf(reviewId)) && reply > item.reply_count)
                {
                    item.reply_count = reply;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Unlike updateReply, this always overwrites the like count and the liked flag of the first
     * matching review and always redraws. The reply count still only goes up: with reply_count 5,
     * reply 3 keeps 5 and reply 8 sets 8.
     */
    public void updateReplyLike(int reviewId, int reply, int like, boolean isLike)
    {
        if (mDatas != null)
        {
            for (UserReview item : mDatas)
            {
                if (item.reviewId.equals(String.valueOf(reviewId)))
                {
                    if (reply > item.reply_count)
                    {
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

    @Override
    public Object getItem(int i)
    {
        // Out-of-range positions, including negative ones, give null instead of throwing. getView
        // and onItemClick both rely on this.
        return mDatas != null && i >= 0 && i < mDatas.size() ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        // The row position is the id; rows have no stable id of their own.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        final ViewHolder itemHolder;

        // A new row is inflated only when there is no recycled view. Child lookups happen once
        // here and the holder goes into the view's tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.adapter_my_review_item, null);
            itemHolder = new ViewHolder();

            itemHolder.mUserHeaderIv = convertView.findViewById(R.id.user_header_avatar_iv);
            itemHolder.mUserHeaderIvNone = convertView.findViewById(R.id.user_header_avatar_none_iv);
            itemHolder.mUserName = convertView.findViewById(R.id.user_name_txt);
            itemHolder.mUserReviewContent = convertView.findViewById(R.id.user_review_content_txt);
            itemHolder.mReviewDate = convertView.findViewById(R.id.review_data_txt);
            itemHolder.mLikeCount = convertView.findViewById(R.id.like_count_text);
            itemHolder.mReplyCount = convertView.findViewById(R.id.reply_count_text);

            itemHolder.mUserCountryFlag = convertView.findViewById(R.id.user_country_flag);//评论人的国家旗子
            itemHolder.mUserConfirmFlag = convertView.findViewById(R.id.user_confirm_iv);//评论人是否被审核过
            itemHolder.mConfirmText = convertView.findViewById(R.id.user_confirm_txt);//评论人是否被审核过(文字)

            itemHolder.mReplyIcon = convertView.findViewById(R.id.reply_icon);
            itemHolder.mLikeIcon = convertView.findViewById(R.id.like_icon);

            itemHolder.mRatingBar = convertView.findViewById(R.id.rating_bar);//评论星级

            itemHolder.mPicLineOne = convertView.findViewById(R.id.review_pic_line_one_ll);//评论盒子图片上面一排

            itemHolder.mPicLineTwo = convertView.findViewById(R.id.review_pic_line_two_ll);//评论盒子图片下面一排

            itemHolder.mPicLineThree = convertView.findViewById(R.id.review_pic_line_three_ll);//评论盒子图片最下面一排

            itemHolder.mCountryLayout = convertView.findViewById(R.id.user_country_layout);

            itemHolder.mProductLayout = convertView.findViewById(R.id.product_layout);//评论的这个产品的详情页面
            itemHolder.mProductPic = convertView.findViewById(R.id.product_pic);
            itemHolder.mProductName = convertView.findViewById(R.id.product_name_txt);

            itemHolder.mLikeLayout = convertView.findViewById(R.id.review_like_layout);
            itemHolder.mReplyLayout = convertView.findViewById(R.id.review_reply_layout);
            itemHolder.mShareLayout = convertView.findViewById(R.id.share_layout);
            // The share listener is attached once per inflated row. Which review it refers to
            // comes from the position tag that is reset on every bind.
            itemHolder.mShareLayout.setOnClickListener(mActionOnClickListener);

            convertView.setTag(itemHolder);
        } else
        {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // Null only if the position is out of range, in which case the recycled row keeps its old
        // content.
        final UserReview item = (UserReview) getItem(position);
        if (item != null)
        {
            itemHolder.mUserName.setText(item.customerName.trim());
            itemHolder.mReviewDate.setText(item.formated_date);
            //超链接特殊字符串处理
            item.reviewText = AppUtil.addSchemeForUrl(item.reviewText);
            //添加html转义的内容
            itemHolder.mUserReviewContent.setText(item.reviewText);
            //写评论过滤超链接，把过滤出来的超链接变成可点击的，作用是当评论中有超链接时，点击能跳转链接，不加过滤的话不会自动变成蓝色，也点不了
            AppUtil.addLinkForTextView(itemHolder.mUserReviewContent, mContext);
            //星级评价
            itemHolder.mRatingBar.setRating(item.reviewRating);
            //分享按钮添加position
            itemHolder.mShareLayout.setTag(position);

            // 当没有用户图像时, 用一张默认的图片代替
            // 用户头像与用户头像占位图显示区域切换

            String itemHeaderImgUrl = item.photo_url;

            // An empty URL or the literal text "null" counts as having no avatar. The placeholder
            // view is shown and the real avatar view is hidden, not removed, so the layout keeps
            // its space.
            if (TextUtils.isEmpty(itemHeaderImgUrl) || "null".equals(itemHeaderImgUrl))
            {
                // The drawable is cleared before the placeholder resource is set.
                itemHolder.mUserHeaderIvNone.setImageDrawable(null);
                itemHolder.mUserHeaderIvNone.setImageResource(R.drawable.review_img_default);
                itemHolder.mUserHeaderIvNone.setVisibility(View.VISIBLE);
                itemHolder.mUserHeaderIv.setVisibility(View.INVISIBLE);
            }else
            {
                String headerImgUrl;

                // Absolute URLs are used as given. A relative path such as "/u/1.jpg" gets the
                // image host from MatchInterfaceFactory put in front of it.
                if (itemHeaderImgUrl.startsWith("http"))
                {
                    headerImgUrl = itemHeaderImgUrl;
                }else
                {
                    headerImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + itemHeaderImgUrl;
                }
                // Both visibilities are set again here, because a recycled row may have been
                // showing the placeholder.
                itemHolder.mUserHeaderIv.setVisibility(View.VISIBLE);
                itemHolder.mUserHeaderIvNone.setVisibility(View.INVISIBLE);
                //图片加载
                mImageLoader.loadImage(headerImgUrl, itemHolder.mUserHeaderIv);
            }
            mImageLoader.loadImage(item.productImgUrl, itemHolder.mProductPic);//评论产品的缩略图

            itemHolder.mProductName.setText(item.productDetail);//评论产品的名字

            //已审核(approved > 0)就显示分享按钮；未审核时，只有没有图片并且不低于三颗星才显示，否则不显示
            if (item.approved > 0)
            {
                //已审核的显示按钮
                itemHolder.mShareLayout.setVisibility(View.VISIBLE);
            } else if ((item.review_imgs == null || item.review_imgs.length <= 0) && item.reviewRating >= 3)
            {
                //没有被审批过，没有图且不低于三颗星的显示按钮
                itemHolder.mShareLayout.setVisibility(View.VISIBLE);
            } else
            {
                // The rule for the share button: approved reviews always show it. Unapproved ones
                // show it only with no photos and at least three stars, so an unapproved 4-star
                // review with one photo hides it, and an unapproved 2-star review with no photos
                // hides it as well.
                itemHolder.mShareLayout.setVisibility(View.GONE);
            }

            // If anything in this block throws, the exception is swallowed and the counts and like
            // icon keep whatever a previous bind put there.
            try
            {
                itemHolder.mReplyCount.setText(String.valueOf(item.reply_count));
                itemHolder.mLikeCount.setText(String.valueOf(item.review_like));

                // Chooses between the gray and the highlighted like icon; both cases are set so
                // that recycling never leaves the wrong one showing.
                boolean isLike = item.isLike;
                if(!isLike){
                    itemHolder.mLikeIcon.setImageResource(R.drawable.ic_tab_like_gray);
                }else {
                    itemHolder.mLikeIcon.setImageResource(R.drawable.ic_tab_like_highlighted);
                }

            } catch (Exception e)
            {
            }


            //评论者国家的名字由服务器传来，这里加“icon_header_country_”的前缀找到对应的drawable的id
            int resId = AppUtil.getResId("icon_header_country_"+item.customer_country_img.toLowerCase());

            // The flag code is lower-cased and appended to the drawable prefix, so "US" looks up
            // icon_header_country_us. A result of 0 or below means no drawable was found, and both
            // the flag and its layout are hidden.
            if (resId > 0)
            {
                itemHolder.mCountryLayout.setVisibility(View.VISIBLE);
                itemHolder.mUserCountryFlag.setVisibility(View.VISIBLE);//评论者的国家旗子
                itemHolder.mUserCountryFlag.setBackgroundResource(resId);
            }else
            {
                //没有对应的，就隐藏评论者的国家旗子
                itemHolder.mCountryLayout.setVisibility(View.GONE);
                itemHolder.mUserCountryFlag.setVisibility(View.GONE);//评论者的国家旗子
            }

            // New listeners are made on every bind so they capture this row's position and item;
            // listeners left on recycled rows are replaced.
            View.OnClickListener likeClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is stored on the like view before forwarding, so the shared
                    // listener can tell which review was liked. This method does not change the
                    // count or icon itself; the animation only plays on the current icon.
                    v.setTag(position);
                    mActionOnClickListener.onClick(v);
                    Animation an = AnimationUtils.loadAnimation(mContext, R.anim.impress_button_like);
                    itemHolder.mLikeIcon.startAnimation(an);
                }
            };

            // NoDoubleClickListener is used so that rapid repeated taps do not open the reply
            // screen more than once.
            View.OnClickListener replyClick = new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    // When AppUtil.jumpLogin returns true, the tap does nothing more here.
                    if (AppUtil.jumpLogin((Activity) mContext))
                    {
                        return;
                    }
                    Intent intent = new Intent(mContext, ExploreReplyActivity.class);
                    ArrayList<BabyReview.ReviewReply> array = new ArrayList<>();
                    // The replies array may be null, which gives an empty list rather than
                    // skipping the screen.
                    int count = item == null || item.review_replies == null ? 0 : item.review_replies.length;
                    for (int i = 0; i < count; i++)
                    {
                        array.add(item.review_replies[i]);
                    }
                    Track.getSingleton().GAEventTrack(mContext,"product","resent_reviews","reply","单品页review回复",null);
                    intent.putExtra("review_reply", array);
                    intent.putExtra("review_id", item.reviewId);
                    intent.putExtra("item_id", item.pid);
                    // The row position travels with the reply data, and the screen is started for
                    // a result with request code 2, so the host activity can match the answer to
                    // this row.
                    intent.putExtra("index", position);
                    ((Activity) mContext).startActivityForResult(intent, 2);
                }
            };

            itemHolder.mReplyLayout.setOnClickListener(replyClick);
            itemHolder.mLikeLayout.setOnClickListener(likeClick);

            // The product card is shown only when the product id, name and image URL are all
            // non-empty; otherwise it is hidden. Its image and name are then set again from
            // item_name and product_image_url.
            if (!TextUtils.isEmpty(item.pid) && !TextUtils.isEmpty(item.item_name) && !TextUtils.isEmpty(item.product_image_url))
            {
                itemHolder.mProductLayout.setVisibility(View.VISIBLE);
                mImageLoader.loadImage(item.product_image_url, itemHolder.mProductPic);//评论产品的缩略图

                itemHolder.mProductName.setText(item.item_name);//评论产品的名字
            } else
            {
                itemHolder.mProductLayout.setVisibility(View.GONE);
            }

            // Opens the product page for this review's pid, using the same slide transition as
            // onItemClick.
            itemHolder.mProductLayout.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View view)
                {
                    Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                    intent.putExtra("product_id", item.pid);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.act_main_right_in, R.anim.act_side_left_out);
                }
            });

            // The photo count picks the layout: 1 gives a single full photo; 2 or 4 give
            // half-width tiles; 3, 5, 6 and anything above 6 give third-width tiles.
            if (item.review_imgs != null && item.review_imgs.length > 0)
            {
                int shownImgCount = item.review_imgs.length;

                //判断改评论图片数量来决定规则
                if (shownImgCount == 1) setOnePicItem(itemHolder, item.review_imgs);
                else if (shownImgCount == 2 || shownImgCount == 4)
                    setLessThanFourPicItem(itemHolder, item.review_imgs);
                else setNinePicItem(itemHolder, item.review_imgs);
            } else
            {
                // A review with no photos clears and hides all three rows, so photos from a
                // recycled row do not remain.
                itemHolder.mPicLineOne.removeAllViews();
                itemHolder.mPicLineTwo.removeAllViews();
                itemHolder.mPicLineThree.removeAllViews();

                itemHolder.mPicLineOne.setVisibility(View.GONE);
                itemHolder.mPicLineTwo.setVisibility(View.GONE);
                itemHolder.mPicLineThree.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Shared by every photo tile. The tile's id is its index in the review's photo array, and its
     * tag holds the whole array. The gallery opens on that index with every photo of the review.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            int index = view.getId();

            final BabyReview.ReviewImg[] reviewImgs = (BabyReview.ReviewImg[]) view.getTag();
            ArrayList<ProductPhotoItem> photoList = new ArrayList<>();

            for (int i = 0; i < reviewImgs.length; i++)
            {
                ProductPhotoItem item = new ProductPhotoItem();
                item.isUserReviewPhoto = false;
                // Only the big image URL of each photo is copied into the gallery item.
                item.reviewImg.bigimage = reviewImgs[i].big_img_url;
                photoList.add(item);
            }

            Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", photoList);
            intent.putExtra("product_photo_list_index", index);
            mContext.startActivity(intent);
        }
    };

    /**
     * Each photo helper first clears all three rows, because a recycled row may hold tiles from an
     * earlier review; then it sets which rows show.
     */
    private void setOnePicItem(final ViewHolder holder, final BabyReview.ReviewImg[] review_imgs)
    {
        holder.mPicLineOne.removeAllViews();
        holder.mPicLineOne.setVisibility(View.VISIBLE);
        holder.mPicLineTwo.removeAllViews();
        holder.mPicLineThree.removeAllViews();
        holder.mPicLineTwo.setVisibility(View.GONE);
        holder.mPicLineThree.setVisibility(View.GONE);

        String imgUrl = review_imgs[0].big_img_url;
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item, null);
        imgItem.setOnClickListener(mOnClickListener);
        // Index 0 is stored as the tile id, which the photo click handler reads back as the
        // gallery start index.
        imgItem.setId(0);
        imgItem.setTag(review_imgs);
        holder.mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);
    }

    /**
     * Called only for 2 or 4 photos. Two photos fill row one side by side; otherwise the first two
     * go to row one and the rest to row two.
     */
    private void setLessThanFourPicItem(final ViewHolder holder, final BabyReview.ReviewImg[] review_imgs)
    {
        if (review_imgs.length == 2)
        {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();

            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.GONE);
            holder.mPicLineThree.setVisibility(View.GONE);

            for (int i = 0; i < review_imgs.length; i++)
            {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item_half, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                holder.mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else
        {
            holder.mPicLineOne.removeAllViews();
            holder.mPicLineTwo.removeAllViews();
            holder.mPicLineThree.removeAllViews();

            holder.mPicLineOne.setVisibility(View.VISIBLE);
            holder.mPicLineTwo.setVisibility(View.VISIBLE);
            holder.mPicLineThree.setVisibility(View.GONE);

            for (int i = 0; i < review_imgs.length; i++)
            {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item_half, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                // Indices 0 and 1 fill row one and indices 2 and 3 fill row two, giving a 2 by 2
                // grid for four photos.
                if (i > 1)
                {
                    holder.mPicLineTwo.addView(imgItem);

                } else
                {
                    holder.mPicLineOne.addView(imgItem);
                }
                ImageView cacheImageView = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, cacheImageView);
            }
        }
    }

    /**
     * Handles 3 or more photos in rows of three third-width tiles, using one row for 3 photos, two
     * rows for 4 to 6, and all three rows above 6.
     */
    private void setNinePicItem(final ViewHolder Holder, final BabyReview.ReviewImg[] review_imgs)
    {
        if (review_imgs.length == 3)
        {
            Holder.mPicLineOne.removeAllViews();
            Holder.mPicLineTwo.removeAllViews();
            Holder.mPicLineThree.removeAllViews();

            Holder.mPicLineOne.setVisibility(View.VISIBLE);
            Holder.mPicLineTwo.setVisibility(View.GONE);
            Holder.mPicLineThree.setVisibility(View.GONE);

            for (int i = 0; i < review_imgs.length; i++)
            {
                String imgUrl = review_imgs[i].big_img_url;

                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item_third, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                Holder.mPicLineOne.addView(imgItem);
                ImageView cacheImageView = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, cacheImageView);
            }
        } else if (review_imgs.length > 3 && review_imgs.length <= 6)
        {
            Holder.mPicLineOne.removeAllViews();
            Holder.mPicLineTwo.removeAllViews();
            Holder.mPicLineThree.removeAllViews();

            Holder.mPicLineOne.setVisibility(View.VISIBLE);
            Holder.mPicLineTwo.setVisibility(View.VISIBLE);
            Holder.mPicLineThree.setVisibility(View.GONE);

            for (int i = 0; i < review_imgs.length; i++)
            {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item_third, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                // Indices 0 to 2 go to row one and the rest to row two: 5 photos give 3 then 2.
                if (i > 2)
                {
                    Holder.mPicLineTwo.addView(imgItem);

                } else
                {
                    Holder.mPicLineOne.addView(imgItem);
                }

                ImageView cacheImageView = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, cacheImageView);
            }
        } else if (review_imgs.length > 6)
        {
            Holder.mPicLineOne.removeAllViews();
            Holder.mPicLineTwo.removeAllViews();
            Holder.mPicLineThree.removeAllViews();

            Holder.mPicLineOne.setVisibility(View.VISIBLE);
            Holder.mPicLineTwo.setVisibility(View.VISIBLE);
            Holder.mPicLineThree.setVisibility(View.VISIBLE);

            for (int i = 0; i < review_imgs.length; i++)
            {
                String imgUrl = review_imgs[i].big_img_url;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.view_product_review_pic_item_third, null);
                imgItem.setOnClickListener(mOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(review_imgs);
                // Indices 0 to 2 fill row one, 3 to 5 fill row two, and every index from 6 on goes
                // to row three. With 9 photos that is 3, 3 and 3; with 10, row three holds 4.
                if (i <= 2)
                {
                    Holder.mPicLineOne.addView(imgItem);

                } else if (i > 2 && i < 6)
                {
                    Holder.mPicLineTwo.addView(imgItem);
                } else if (i > 5)
                {
                    Holder.mPicLineThree.addView(imgItem);
                }

                ImageView cacheImageView = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, cacheImageView);

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list position is shifted down by one before the lookup, so position 1 maps to the
        // first review. Position 0 gives index -1, getItem returns null, and nothing happens.
        UserReview userReview = (UserReview) getItem(position - 1);

        if (userReview != null && !TextUtils.isEmpty(userReview.reviewId))
        {
            // A review type of 0 opens the review detail screen with both the review and product
            // ids. Any other type opens the post detail screen with only the review id.
            if (userReview.reviewType == 0)
            {
                Intent intent = new Intent(mContext, ReviewDetailAndWaterFallActivity.class);
                intent.putExtra("review_id", userReview.reviewId);
                intent.putExtra("product_id", userReview.pid);
                ((Activity)mContext).startActivity(intent);
            } else
            {
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("review_id", userReview.reviewId);
                ((Activity)mContext).startActivity(intent);
            }
            if (mContext != null)
            {
                ((Activity)mContext).overridePendingTransition(R.anim.act_main_right_in, R.anim.act_side_left_out);
            }
        }
    }

    /**
     * Holds each row's child views so that binding does no findViewById calls. It is stored in the
     * row's tag and belongs to that row for as long as the row is recycled.
     */
    public class ViewHolder
    {
        public CircleImageView mUserHeaderIv;
        public CircleImageView mUserHeaderIvNone;
        public TextView mUserName;
        public RelativeLayout mCountryLayout;
        public TextViewFixTouchConsume mUserReviewContent;
        public TextView mReviewDate;
        public ImageView mUserCountryFlag;

        public ImageView mUserConfirmFlag;
        public TextView mConfirmText;

        public ImageView mReplyIcon;
        public ImageView mLikeIcon;
        public TextView mReplyCount;
        public TextView mLikeCount;

        public RatingBar mRatingBar;

        /**
         * Three stacked photo rows of up to three tiles each, filled by the photo helpers. Rows
         * not used by a review are cleared and hidden.
         */
        public LinearLayout mPicLineOne;
        public LinearLayout mPicLineTwo;
        public LinearLayout mPicLineThree;

        public RelativeLayout mProductLayout;
        public ImageView mProductPic;
        public TextView mProductName;

        public RelativeLayout mLikeLayout;
        public RelativeLayout mReplyLayout;
        public RelativeLayout mShareLayout;
    }
}
