/*
 * Binds a category's subitems as text tags inside a LineWrapView and wires clicks on them. getView
 * labels each tag with its name and count and colours it by selection, while
 * setOnItemClickListener attaches a click handler to each child view of the inherited
 * mLineWrapView.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.ui.widget.linewrap.LineWrapAdapter;

import java.util.ArrayList;

public class NarrowSearchSubitemLineWrapAdapter extends LineWrapAdapter {


    static class ViewHolder {
        private TextView content;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<NarrowCategory> mDataList;

    public NarrowSearchSubitemLineWrapAdapter(Context context, ArrayList<NarrowCategory> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Unlike getCount, the position is not range-checked, so ArrayList.get throws for an index
     * outside the list.
     */
    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_narrow_search_subitem, parent, false);
        }

        // A fresh holder is made on every call and never stored as a tag.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = convertView.findViewById(R.id.content);
        NarrowCategory narrowCategory = (NarrowCategory) getItem(position);
        // For example, "Red" with count "12" becomes "Red(12)", while a count of "0" leaves just
        // "Red".
        String allIn1 = narrowCategory.display_text;
        if (!"0".equals(narrowCategory.count))
            allIn1 = narrowCategory.display_text + "(" + narrowCategory.count + ")";

        viewHolder.content.setText(allIn1);
        if (narrowCategory.is_selected) {
            viewHolder.content.setBackgroundResource(R.drawable.bg_narrow_tag_selected);
            viewHolder.content.setTextColor(mContext.getResources().getColor(R.color.price_red));
        }else {
            viewHolder.content.setBackgroundResource(R.drawable.bg_narrow_tag_normal);
            viewHolder.content.setTextColor(Color.parseColor("#363636"));
        }
        return convertView;
    }

    /**
     * Call this only once the wrapper holds at least getCount() child views, because each
     * getChildAt result is used directly. Clicks report a null parent and an id of 0, so the
     * receiver can rely only on the view and the position.
     */
    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mListener = listener;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            final View view = mLineWrapView.getChildAt(i);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(null, v, position, 0);
                }
            });
        }
    }
}
