/*
 * Lists sort options for a product list and marks one of them as chosen. The chosen row is tracked
 * only as an index, mSelectPos, which getView compares with each position to show the check mark,
 * the highlight colour and the checked arrow image. getmSelectCode maps that index back to the
 * option's code. The constructor first applies the app-wide locale from Constants to the context's
 * Resources, so the titles fetched in getView come in that locale.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.system.SysSortsRequest.SortItem;
import com.zalleren.android.util.Constants;

import java.util.ArrayList;

public class SortSelectAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SortItem> mSortItemList = null;
    private int mSelectPos = 0;
    private static final ILogger logger = LoggerFactory
            .getLogger("SortSelectAdapter");
    protected Resources mResources = null;

    public SortSelectAdapter(Context c, ArrayList<SortItem> categoryList) {
        mContext = c;
        mSortItemList = categoryList;
        mInflater = LayoutInflater.from(mContext);
        mResources = c.getResources();
        resetLanguageResource();
    }

    /**
     * Writes Constants.CURRENT_LOCAL into the Resources configuration and applies it with
     * updateConfiguration; when the constant is null the current configuration stays as it is.
     */
    protected void resetLanguageResource() {
        if (Constants.CURRENT_LOCAL != null) {
            Configuration c = mResources.getConfiguration();
            DisplayMetrics dm = mResources.getDisplayMetrics();
            c.locale = Constants.CURRENT_LOCAL;
            mResources.updateConfiguration(c, dm);
        }
    }

    public int getmSelectPos() {
        return mSelectPos;
    }

    /**
     * Reads the code of the item at the selected index, so the list must hold at least mSelectPos
     * + 1 items, which means at least one item with the default index 0.
     */
    public String getmSelectCode() {
        return mSortItemList.get(mSelectPos).code;
    }

    /**
     * Only stores the index; the check mark moves on screen after the next redraw, for example
     * after notifyDataSetChanged.
     */
    public void setmSelectPos(int mSelectPos) {
        this.mSelectPos = mSelectPos;
    }

    @Override
    public int getCount() {
        return mSortItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mSortItemList == null) ? null : mSortItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell the options apart and callers go by
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused as they are, with no holder, so each property below is set in both
        // branches to clear a recycled row's state.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_product_sort, null);
        }
        SortItem l = mSortItemList.get(position);
        TextView name = view.findViewById(R.id.tv_product_sort);
        name.setText(l.text);
        View check = view.findViewById(R.id.iv_product_sort_ok);
        if (position == mSelectPos) {
            check.setVisibility(View.VISIBLE);
            name.setTextColor(mContext.getResources().getColor(
                    R.color.l_red_text_color));
        } else {
            name.setTextColor(mContext.getResources().getColor(
                    R.color.text_color_product_list_sort));
            check.setVisibility(View.INVISIBLE);
        }
        ImageView direction = view.findViewById(R.id.sort_direction);
        direction.setVisibility(View.VISIBLE);
        // Each of these five codes replaces the server text with a local title string and picks an
        // arrow image, swapping in the checked variant when the row is selected; any other code
        // keeps l.text.
        if (l.code.equalsIgnoreCase("6d")) {
            name.setText(mResources.getString(R.string.sort_price));
            direction.setImageResource(R.drawable.sort_price_down);
            if(position == mSelectPos) {
                direction.setImageResource(R.drawable.sort_price_down_checked);
            }
        } else if (l.code.equalsIgnoreCase("4a")) {
            name.setText(mResources.getString(R.string.sort_name));
            direction.setImageResource(R.drawable.sort_name_up);
            if(position == mSelectPos) {
                direction.setImageResource(R.drawable.sort_name_up_checked);
            }
        } else if (l.code.equalsIgnoreCase("4d")) {
            name.setText(mResources.getString(R.string.sort_name));
            direction.setImageResource(R.drawable.sort_price_down);
            if(position == mSelectPos) {
                direction.setImageResource(R.drawable.sort_price_down_checked);
            }
        } else if(l.code.equalsIgnoreCase("5d")) {
            name.setText(mResources.getString(R.string.sort_order));
            direction.setImageResource(R.drawable.sort_price_down);
            if(position == mSelectPos) {
                direction.setImageResource(R.drawable.sort_price_down_checked);
            }
        } else if(l.code.equalsIgnoreCase("2d")) {
            name.setText(mResources.getString(R.string.sort_sold));
            direction.setImageResource(R.drawable.sort_price_down);
            if(position == mSelectPos) {
                direction.setImageResource(R.drawable.sort_price_down_checked);
            }
        }
        // The last row hides its divider; for example, with four options only position 3 has none.
        if (position == mSortItemList.size() - 1) {
            view.findViewById(R.id.split_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
