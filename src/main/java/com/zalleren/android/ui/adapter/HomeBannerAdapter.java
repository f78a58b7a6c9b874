/*
 * Supplies advertisement banners with endless wrapping. With two or more items it reports
 * Integer.MAX_VALUE rows and maps each position back to an item with modulo. Each row is an image
 * sized to the screen width at a 752:360 ratio and loaded with a banner placeholder. A click on a
 * row passes that row's item to the listener.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalleren.android.R;
import com.zalleren.android.model.Advertisement.AdvertisementItem;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

/**
 * 首页广告栏适配器
 */
public class HomeBannerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AdvertisementItem> mItemList;
    private GlideImageLoader mImageLoader;
    private OnItemClickListener mOnItemClickListener;

    public HomeBannerAdapter(Context context, ArrayList<AdvertisementItem> itemList,OnItemClickListener onItemClickListener) {
        mContext = context;
        mItemList = itemList;
        mOnItemClickListener = onItemClickListener;
        mImageLoader = new GlideImageLoader(context, R.drawable.advertisement_no_module_big);
    }

    public void setItems(ArrayList<AdvertisementItem> itemList) {
        this.mItemList = itemList;
        // Invalidating, rather than just notifying a change, makes the view rebuild its rows from
        // the new list.
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {  
        int count = mItemList == null ? 0 : mItemList.size();
        // A single banner keeps a count of 1 and does not wrap. Two or more become effectively
        // endless.
        if ( count >= 2) {
        	count = Integer.MAX_VALUE;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Positions wrap over the list. For example, with 3 items, position 7 maps to 7 % 3 = 1.
        return mItemList == null ? null : mItemList.get(position%mItemList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_list_item, null);
            holder = convertView.findViewById(R.id.banner_image);
            ViewGroup.LayoutParams params = holder.getLayoutParams();
            params.width = AppUtil.getScreenWidth();
            // Integer arithmetic keeps the 752:360 ratio. For example, a width of 1080 gives 1080
            // * 360 / 752 = 517.
            params.height = params.width * 360 / 752;
            holder.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ImageView) convertView.getTag();
        }

        final AdvertisementItem item = (AdvertisementItem) getItem(position);
        mImageLoader.loadImage(item.ad_img_url, holder);
        // A new listener is set on every bind because a recycled row may now show a different
        // item. Each listener captures the item bound at that time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(item);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClicked(AdvertisementItem item);
    }
}
