/*
 * Shows product specifications as a flat list of name and value rows. The constructor flattens
 * every group in the Specifications object into one list up front, and getView joins each item's
 * values into a single line.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Specifications;
import com.zalleren.android.model.Specifications.SpecificationItem;
import com.zalleren.android.model.Specifications.SpecificationsList;

import java.util.ArrayList;

public class SpecificationsAdpter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SpecificationItem> mList;

    public SpecificationsAdpter(Specifications specifications, Context context) {
        mContext = context;
        mList = transferList(specifications);
    }

    /**
     * Appends each group's specItemList in group order, so groups of 2 and 3 items give 5 rows;
     * specificationsList must be non-null.
     */
    public ArrayList<SpecificationItem> transferList(Specifications specifications) {
        ArrayList<SpecificationItem> array = new ArrayList<>();
        for (int i = 0; i < specifications.specificationsList.size(); i++) {
            SpecificationsList item = specifications.specificationsList.get(i);
            array.addAll(item.specItemList);
        }
        return array;
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mList == null) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions in the flattened list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecificationsHolder holder;
        // A row is inflated and its holder stored in the tag only when no recycled row is passed
        // in.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_specifications, null);
            holder = new SpecificationsHolder();
            holder.name = convertView.findViewById(R.id.sp_name);
            holder.value = convertView.findViewById(R.id.sp_value);
            convertView.setTag(holder);
        } else {
            holder = (SpecificationsHolder) convertView.getTag();
        }

        SpecificationItem item = (SpecificationItem) getItem(position);
        if(item != null) {
            holder.name.setText(item.specName);
            // Values are joined with a comma and no space, so A, B and C become "A,B,C"; an empty
            // value list gives empty text.
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i< item.specValue.size();i++) {
                if(i == item.specValue.size() - 1) {
                    sb.append(item.specValue.get(i).value);
                } else {
                    sb.append(item.specValue.get(i).value+",");
                }
            }
            holder.value.setText(sb.toString());
        }

        return convertView;
    }

    /**
     * Holds the two text views of a row in its tag so recycled rows skip the findViewById lookups.
     */
    class SpecificationsHolder {
        public TextView name;
        public TextView value;
    }
}
