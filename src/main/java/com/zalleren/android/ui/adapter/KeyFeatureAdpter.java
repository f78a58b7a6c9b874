/*
 * Shows the items of a key feature as title-and-value rows in a list, reusing recycled rows
 * through a holder stored in each row's tag.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.KeyFeature;

import java.util.ArrayList;

public class KeyFeatureAdpter extends BaseAdapter{
    
    private ArrayList<KeyFeature.KeyFeatureItem> mList;
    
    private Context mContext;
    
    public KeyFeatureAdpter(KeyFeature keyfeature,Context context){
        mContext = context;
        // Keeps a reference to the feature's own item list rather than a copy, and a null list
        // makes the adapter empty.
        mList = keyfeature.keyfeatureItemList;
    }
    
    
    @Override
    public int getCount() {
       return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, and getView checks for that before binding.
        return mList == null? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyFeatureHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder saved
        // in its tag is reused.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_key_feature_layout,null);
            holder = new KeyFeatureHolder();
            holder.value_title = convertView.findViewById((R.id.tv_title));
            holder.value = convertView.findViewById((R.id.tv_value));
            convertView.setTag(holder);
        } else {
            holder = (KeyFeatureHolder)convertView.getTag();
        }
        KeyFeature.KeyFeatureItem item = (KeyFeature.KeyFeatureItem)getItem(position);
        if(item != null) {
            holder.value_title.setText(item.values_title);
            // The value is shown in its toString form, so the type of values decides the displayed
            // text.
            holder.value.setText(item.values.toString());
        }
        return convertView;
    }
    
    class KeyFeatureHolder {
        public TextView value_title;
        public TextView value;
    }

}
