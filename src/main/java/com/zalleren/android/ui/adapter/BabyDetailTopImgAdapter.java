/*
 * Fills product photo cells, one per ProductPhotoItem, optionally forcing each new cell to a fixed
 * width and height. getView reuses recycled cells through a ViewHolder stored as the view tag and
 * loads the large photo with Glide. For customer review photos it also shows a bottom bar with the
 * reviewer's name and avatar. Clicks report the cell position back through OnItemClickListener.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class BabyDetailTopImgAdapter extends BaseAdapter {
    private Context mContext;
    private final ArrayList<ProductPhotoItem> mDataList;
    private OnItemClickListener mItemClickListener;
    private GlideImageLoader mImageLoader;
    /**
     * Zero or below leaves the inflated layout's own size; both width and height must be positive
     * to take effect.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    public BabyDetailTopImgAdapter(Context context, ArrayList<ProductPhotoItem> mDataList,
                                   OnItemClickListener listener, int width, int height) {
        this.mContext = context;
        this.mDataList = mDataList;
        this.mItemClickListener = listener;
        this.mViewWidth = width;
        this.mViewHeight = height;

        mImageLoader = new GlideImageLoader(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size minus one give null instead of throwing, which getView
        // checks before binding.
        return (null == mDataList || position < 0 || position >= mDataList.size()
        ) ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.imgtext_grid_item_layout, parent, false);
            // Size is applied only when a cell is first inflated; recycled cells keep the size
            // they were given then. Inflating with the parent and attachToRoot false is what gives
            // the view non-null layout params here.
            if (mViewHeight > 0 && mViewWidth > 0) {
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = mViewWidth;
                lp.height = mViewHeight;
                convertView.setLayoutParams(lp);
            }

            holder.mBackgroundImg = convertView.findViewById(R.id.item_backgroud_img);
            holder.mUserBottomBg = convertView.findViewById(R.id.user_info);
            holder.mUserBottomLayout = convertView.findViewById(R.id.user_layout_in_bottom);
            holder.mUserHeaderIv = convertView.findViewById(R.id.item_user_header_img);
            holder.mUserNameTv = convertView.findViewById(R.id.item_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductPhotoItem item = (ProductPhotoItem)getItem(position);
        if (null != item) {
            mImageLoader.loadImage(item.reviewImg.bigimage, holder.mBackgroundImg);
            if (item.isUserReviewPhoto) {
                holder.mUserBottomBg.setVisibility(View.VISIBLE);
                holder.mUserBottomLayout.setVisibility(View.VISIBLE);
                holder.mUserNameTv.setText(item.customerName);
                // A missing URL or the literal text null both fall back to the default avatar.
                if (TextUtils.isEmpty(item.customerPhotoUrl) || "null".equals(item.customerPhotoUrl)) {
                    holder.mUserHeaderIv.setImageResource(R.drawable.zheye);
                } else {
                    String imgUrl = MatchInterfaceFactory.
                            getMatchInterface().getImageHost() + item.customerPhotoUrl;
                    // The placeholder is set before loading so a recycled cell does not show the
                    // previous reviewer's avatar while the new one loads.
                    holder.mUserHeaderIv.setImageResource(R.drawable.zheye);
                    mImageLoader.loadImage(imgUrl, holder.mUserHeaderIv);
                }
            } else {
                // Hiding both parts of the bar keeps a recycled review cell's name and avatar from
                // showing on a plain photo.
                holder.mUserBottomBg.setVisibility(View.GONE);
                holder.mUserBottomLayout.setVisibility(View.GONE);
            }
        }

        // The listener is reset on every bind so it reports this call's position, not the one the
        // recycled view first had.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClicked(position);
                }
            }
        });

        return convertView;
    }


    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    static class ViewHolder {
        private ImageView mBackgroundImg;
        private View mUserBottomBg;
        private RelativeLayout mUserBottomLayout;
        private CircleImageView mUserHeaderIv;
        private TextView mUserNameTv;
    }

}
