/*
 * Feeds the values of one custom option to a list view, one name per row. The list given to the
 * constructor is kept by reference and read for count, item and row text; a null list gives zero
 * rows.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Sku;

import java.util.ArrayList;

/**
 * Pick list of the values of one custom option; each row shows the value's name.
 */
public class CustomSkuItemSelectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Sku.CustomSkuItem> mItems;

    public CustomSkuItemSelectAdapter(Context context, ArrayList<Sku.CustomSkuItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and only their name text is reset.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_custom_sku_select, parent, false);
        }
        TextView name = convertView.findViewById(R.id.custom_sku_item_name);
        name.setText(mItems.get(position).name);
        return convertView;
    }
}
