/*
 * Shows product specifications as rows of wrapped text, each starting with the attribute title and
 * continuing with that attribute's values. When an attribute has a usable attribute_url, its
 * values are underlined and tappable. A tap opens the product list for the current category,
 * filtered to that value. getView tags each tappable view with its row item and stores the value's
 * index in the view id, and the shared click listener reads both back to find the value.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.model.SpecificationNew.SpecificaionIntentItem;
import com.zalleren.android.model.SpecificationNew.SpecificationNewItem;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.view.LinearLineWrapLayout;

import java.util.ArrayList;

public class SpecificationNewAdpter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SpecificationNewItem> mList;
    private CategoryPath mCurrentPath;

    public SpecificationNewAdpter(SpecificationNew specification,
            Context context,
            CategoryPath currentPath) {
        mContext = context;
        mList = specification.specificationItemList;
        mCurrentPath = currentPath;
        mInflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecificationNewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_specification_new, null);
            holder = new SpecificationNewHolder();
            holder.mList = convertView.findViewById(R.id.new_list);
            convertView.setTag(holder);
        } else {
            holder = (SpecificationNewHolder) convertView.getTag();
        }

        // A synthetic first entry carrying the row title, with id -1, is put before the real
        // values, so index i in intent_items is index i - 1 in l.intent_items.
        SpecificationNewItem l = (SpecificationNewItem) getItem(position);
        SpecificationNew sn = new SpecificationNew();
        SpecificaionIntentItem sn_head = sn.new SpecificaionIntentItem();
        sn_head.attribute_value = l.values_title;
        sn_head.attribute_value_id = -1;
        sn_head.isFeature = 0;
        ArrayList<SpecificaionIntentItem> intent_items = new ArrayList<>();
        intent_items.add(sn_head);
        intent_items.addAll(l.intent_items);

        // The wrap layout is emptied and refilled with newly inflated entries on every bind, so
        // colours, underline flags and listeners from a recycled row never carry over.
        holder.mList.removeAllViews();
        for (int i = 0; i < intent_items.size(); i++) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.include_filter_item, null);
            SpecificaionIntentItem item = intent_items.get(i);
            holder.mList.addView(ll);
            TextView value = ll.findViewById(R.id.filter_item);
            TextView split = ll.findViewById(R.id.filter_item_split);
            value.setTextColor(mContext.getResources().getColor(R.color.text_color_type2));
            split.setVisibility(View.VISIBLE);

            // Separators follow position: the title gets ":", the last value gets none and the
            // others get " ,". For example, a title with values A and B reads Title: A , B.
            if (i == 0) {
                split.setText(":");
                split.setTextColor(mContext.getResources().getColor(R.color.text_color_type3));
                value.setTextColor(mContext.getResources().getColor(R.color.text_color_type3));
            } else if (i == intent_items.size() - 1) {
                split.setVisibility(View.GONE);
            } else {
                split.setText(" ,");
            }
            if (i != 0) {
                // A url that is empty or the literal text "null" leaves the values plain and not
                // clickable.
                if (!"null".equals(l.attribute_url) && !TextUtils.isEmpty(l.attribute_url)) {
                    // Values with isFeature 1 are drawn in the red text colour, the rest in the
                    // link colour.
                    if (item.isFeature == 1) {
                        value.setTextColor(mContext.getResources().getColor(R.color.l_red_text_color));
                    } else {
                        value.setTextColor(mContext.getResources().getColor(R.color.text_color_type3_l));
                    }
                    value.getPaint().setFlags(value.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // The id is set to i - 1 to undo the title offset, so the third entry (i = 2)
                    // gets id 1 and the listener fetches l.intent_items.get(1).
                    value.setId(i - 1);
                    value.setTag(l);
                    value.setOnClickListener(mIntentOnClickListener);
                } else {
                    value.setTextColor(mContext.getResources().getColor(R.color.text_color_type4));
                }
            }

            value.setText(item.attribute_value);
        }
        return convertView;
    }

    class SpecificationNewHolder {
        public LinearLineWrapLayout mList;
    }

    private OnClickListener mIntentOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SpecificationNewItem l = (SpecificationNewItem) v.getTag();
            int position = v.getId();
            SpecificaionIntentItem item = l.intent_items.get(position);

            NarrowCategory category = new NarrowCategory();
            category.cid = "";
            category.display_text = l.values_title;
            // The filter group is the url text after its first underscore, so "x_y" gives "y";
            // with no underscore, indexOf returns -1 and the whole url is used.
            category.group = l.attribute_url.substring(l.attribute_url.indexOf("_") + 1);
            category.is_selected = true;
            category.count = "1";

            NarrowCategory subItem = new NarrowCategory();
            subItem.display_text = item.attribute_value;
            subItem.key = item.attribute_value_id + "";
            subItem.count = "0";
            subItem.is_selected = true;
            category.subItemList.add(subItem);


            // The list screen opens on the category from mCurrentPath, with the chosen value
            // passed separately in the AID and INTENTCATEGORY extras.
            ProductListData productListDatatest = new ProductListData();
            productListDatatest.mCId = mCurrentPath.categories_id;
            productListDatatest.mTitle = mCurrentPath.categories_name;
            productListDatatest.mFromType = "category_type";
            productListDatatest.isNARROW = false;

            if (mContext != null) {
                // Right after startActivity, mContext is cast to Activity for the transition, so
                // this adapter must be built with an Activity context.
                Intent it = new Intent(mContext, ProductListActivity.class);
                it.putExtra("data", productListDatatest);
                it.putExtra("AID", item.attribute_value_id + "");
                it.putExtra("INTENTCATEGORY",category);
                mContext.startActivity(it);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    };
}
