/*
 * Binds a list of UserQa entries to rows of the my_qa_listitem layout, each showing a product
 * title, a thumbnail and a nested MyQAListView filled from the entry's mQAItem. Rows reuse a
 * ViewHolder kept in the view tag. Tapping the product area opens ProductDetailABActivity for
 * mQAItem.item_id, casting the Context to Activity for the slide transition.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.UserQa;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.view.MyQAListView;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;

import java.util.ArrayList;

public class MyQasAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<UserQa> mDatas;
    private LayoutInflater mInflater;
    private GlideImageLoader mImageLoader;

    public MyQasAdapter(Context context,  ArrayList<UserQa> userQas){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = userQas;
        mImageLoader = new GlideImageLoader(context, R.drawable.product_default_bg);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem likewise returns null for a null list or an
        // out-of-range position.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        if (mDatas != null && position >= 0 && position < mDatas.size()){
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_qa_listitem,null);
            holder.product_title = (TextView) convertView
                    .findViewById(R.id.product_title);
            holder.productIcon = convertView.findViewById(R.id.iv_product_icon);
            holder.product_item_layout = convertView.findViewById(R.id.product_item_layout);
            holder.myQAListView = convertView.findViewById(R.id.my_qa_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the item is null nothing is rebound, so a recycled row keeps whatever it showed
        // before.
        UserQa item = (UserQa) getItem(position);
        if (item != null){
            holder.product_title.setText(item.productDetail);
            mImageLoader.loadImage(item.productSmallImageUrl,holder.productIcon);
            holder.myQAListView.setData(item.mQAItem);
            // A new listener is attached on every bind so that it captures this row's item, not
            // the one the recycled view showed earlier.
            holder.product_item_layout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                    intent.putExtra("product_id", item.mQAItem.item_id);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            });
        }
        return convertView;
    }

    /**
     * Subviews cached once per inflated row and read back from the view tag on reuse.
     */
    public class ViewHolder {
        public TextView product_title;
        public ImageView productIcon;
        public MyQAListView myQAListView ;
        public RelativeLayout product_item_layout ;
    }
}
