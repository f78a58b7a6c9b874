/*
 * Lists recommended apps from a list of key strings, where the keys litb, mini and flash each set
 * an icon, text, button style and store link, and other keys set nothing on the row. Each row's
 * link is recorded in mRecommendUrl at the row's position, and the row view's id is set to that
 * position, so the adapter's single click handler can map a tapped row back to its link. The
 * channel name loaded at construction chooses between two link forms and decides whether the click
 * targets the store app directly.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.widget.ResizeableImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {

    class Holder {
        ResizeableImageView recommendImage;
        TextView             recommendText;
        RelativeLayout       recommendBtn;
        ImageView            btnImage;
        TextView             btnText;

        /**
         * The key bound to this row by the latest getView call.
         */
        String               item;
    }

    private Context       mContext;
    private List<String>  mData;
    private List<String>  mRecommendUrl;
    /**
     * Read once here and compared with a fixed channel string both when links are built and when
     * they are opened.
     */
    private String        mChannelName;

    public RecommendAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
        // Only an initial capacity, so the list starts empty and fills as rows are bound; data
        // must not be null because its size is read here.
        mRecommendUrl = new ArrayList<String>(mData.size());
        mChannelName = FileUtil.loadString("current_channel");
    }

    @Override
    public int getCount() {
        // Counts the caller's list directly, since the list is kept by reference.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommendation_item, null);
            holder = new Holder();
            holder.recommendImage = convertView.findViewById(R.id.recommend_logo);
            holder.recommendText = convertView.findViewById(R.id.recommend_text);
            holder.recommendBtn = convertView.findViewById(R.id.btn_recommend);
            holder.btnImage = convertView.findViewById(R.id.recommend_icon);
            holder.btnText = convertView.findViewById(R.id.btn_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Keys are matched case-sensitively with equals, and a null key skips every branch.
        holder.item = mData.get(position);

        if (holder.item != null && holder.item.equals("litb")) {
            holder.recommendImage.setImageResource(R.drawable.icon_recommend_litb);
            holder.recommendText.setText(R.string.recommend_litb);
            holder.recommendBtn.setBackgroundResource(R.drawable.btn_load_litb);
            holder.btnImage.setImageResource(R.drawable.icon_download_litb);
            holder.btnText.setTextColor(mContext.getResources().getColor(R.color.litb_darkblue));
            // A missing or different channel name fails this check and gets the web store link.
            if ("Amazon".equals(mChannelName)) {
                setRecommendUrl(position, "http://www.amazon.com/gp/mas/dl/android?p=com.zalleren.android");
            } else {
                setRecommendUrl(position, "https://play.google.com/store/apps/details?id=com.zalleren.android");
            }
        } else if (holder.item != null && holder.item.equals("mini")) {
            holder.recommendImage.setImageResource(R.drawable.icon_recommend_mini);
            holder.recommendText.setText(R.string.recommend_mini);
            holder.recommendBtn.setBackgroundResource(R.drawable.btn_load_mini);
            holder.btnImage.setImageResource(R.drawable.icon_download_mini);
            holder.btnText.setTextColor(mContext.getResources().getColor(R.color.mini_red));
            if ("Amazon".equals(mChannelName)) {
                setRecommendUrl(position, "http://www.amazon.com/gp/mas/dl/android?p=com.miniinthebox.android");
            } else {
                setRecommendUrl(position, "https://play.google.com/store/apps/details?id=com.miniinthebox.android");
            }
        } else if (holder.item != null && holder.item.equals("flash")) {
            holder.recommendImage.setImageResource(R.drawable.icon_recommend_flash);
            holder.recommendText.setText(R.string.recommend_flash);
            holder.recommendBtn.setBackgroundResource(R.drawable.btn_load_flash);
            holder.btnImage.setImageResource(R.drawable.icon_download_flash);
            holder.btnText.setTextColor(mContext.getResources().getColor(R.color.flash_orange));
            if ("Amazon".equals(mChannelName)) {
                setRecommendUrl(position, "http://www.amazon.com/gp/mas/dl/android?p=com.flashinthebox.android");
            } else {
                setRecommendUrl(position, "https://play.google.com/store/apps/details?id=com.flashinthebox.android");
            }
        }
        // The position becomes the view id so onClick can look up this row's link, and the adapter
        // itself listens on every row.
        convertView.setId(position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    // getView may run several times for one position, so replace instead of inserting again
    private void setRecommendUrl(int position, String url) {
        // Positions bound out of order are padded with null so the index always matches the position.
        if (position < mRecommendUrl.size()) {
            mRecommendUrl.set(position, url);
        } else {
            // For example, with 2 links recorded and position 4, nulls fill indexes 2 and 3 before
            // the link goes in at 4.
            while (mRecommendUrl.size() < position) {
                mRecommendUrl.add(null);
            }
            mRecommendUrl.add(position, url);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows with no recorded URL open nothing.
        if (v.getId() >= mRecommendUrl.size() || mRecommendUrl.get(v.getId()) == null) {
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecommendUrl.get(v.getId())));
        // For any channel other than the one checked, and only when com.android.vending is
        // installed, the intent targets that package's activity in a new task; otherwise the
        // system chooses a handler for the link.
        if (!"Amazon".equals(mChannelName)) {
            if (AppUtil.isAvilible("com.android.vending")) {
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        mContext.startActivity(browserIntent);
    }

}
