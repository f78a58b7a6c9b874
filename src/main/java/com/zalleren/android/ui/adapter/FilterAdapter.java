/*
 * Adapts narrow-search filter categories into rows of text with an optional count and a check
 * mark. The constructor copies each category's display text and count into arrays indexed like the
 * category list, while getView reads focus, selection and sub-items live from the list. A focused
 * row gets a highlight background and orange text. Otherwise a selected row without sub-items
 * shows the check in blue. The text loses any "USD " prefix and gains "(count)" when a count
 * exists, and the last row hides its divider.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.NarrowCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Description：筛选数据适配器
 */

public class FilterAdapter extends BaseAdapter {

    private static final ILogger logger = LoggerFactory.getLogger("NarrowSearchActivity FilterAdapter");
    private Context mContext;
    /**
     * Display text per category, filled once in the constructor; null or empty text becomes "".
     */
    private String[] datas = null;
    /**
     * Count text per category; a null entry means the row shows no count suffix.
     */
    private String[] resultCount = null;
    private int mSelectPos = -1;
    ArrayList<NarrowCategory> resultListCategory;
    private LayoutInflater mInflater;

    /**
     * 构造器
     * @param c
     * @param resultListCategory
     */
    public FilterAdapter(Context c, ArrayList<NarrowCategory> resultListCategory) {
        mContext = c;
        String[] display_texts = new String[resultListCategory.size()];
        String[] count = new String[resultListCategory.size()];
        for (int i = 0; i < resultListCategory.size(); i++) {
            NarrowCategory category = resultListCategory.get(i);

            String display_text = category.display_text;
            if (display_text != null && !display_text.equalsIgnoreCase("")) {
                display_texts[i] = category.display_text;
            } else {
                display_texts[i] = "";
            }

            //设置商品数量
            String tempCount = category.count;
            // A non-empty count is shown as-is. Otherwise the category must have a non-null
            // sub-item list, and its count slot is left null.
            if (tempCount != null && !tempCount.equalsIgnoreCase("")) {
                count[i] = tempCount;
            } else {
                ArrayList<NarrowCategory> subItemList = category.subItemList;
                int countSize = subItemList.size();
                int sumCount = 0;
                for (int j = 0; j < countSize; j++) {
                    try {
                        sumCount += Integer.parseInt(subItemList.get(j).count);
                    } catch (Exception ex) {
                        logger.e(ex.getMessage());
                    }
                }
                count[i] = null;
            }
        }
        datas = display_texts;
        resultCount = count;
        this.resultListCategory = resultListCategory;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置选中行位置
     * @param pos
     */
    public void setmSelectPos(int pos) {
        mSelectPos = pos;
    }

    @Override
    public int getCount() {
        // Follows the arrays built in the constructor, not the live size of the category list.
        int count = (datas != null ? datas.length : 0);
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (datas != null ? datas[position] : null);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.narrow_filter_item, null);
        }

        String display_text = datas[position];
        String count = resultCount[position];
        RelativeLayout itemLayout = view.findViewById(R.id.narrow_filter_item_layout);
        TextView dataTextView = view.findViewById(R.id.narrow_filter_data);
        View imageView = view.findViewById(R.id.narrow_filter_data_img);

        //当前筛选条设置状态
        if (resultListCategory.get(position).is_focused && itemLayout != null) {
            itemLayout.setBackgroundResource(R.drawable.popup_menu_item_selected_bg);
            dataTextView.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            imageView.setVisibility(View.INVISIBLE);
        } else {
            // The background is cleared explicitly because recycled rows may keep a focused
            // background.
            itemLayout.setBackgroundResource(0);

            //当前筛选项是否选中(已经选中的显示打勾)
            if (resultListCategory.get(position).is_selected) {
                imageView.setVisibility(View.VISIBLE);
                dataTextView.setTextColor(mContext.getResources().getColor(R.color.bg_blue));
            } else {
                dataTextView.setTextColor(mContext.getResources().getColor(R.color.text_second_level_hint));
                imageView.setVisibility(View.INVISIBLE);
            }
            //如果当前筛选条有子筛选条,设置图片不显示
            if (resultListCategory.get(position).subItemList != null && resultListCategory.get(position).subItemList.size() > 0) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        logger.v(" price : " + display_text);

        if (display_text != null) {
            try {
                // The bytes are in the platform default charset and are decoded as UTF-8; the text
                // is unchanged when the default is UTF-8.
                display_text = new String(display_text.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // e.g. "USD 10 - 20" with count "5" is shown as "10 - 20(5)".
            display_text = display_text.replace("USD ", "");
        }

        logger.v(" replaced price : " + display_text);
        //设置数量
        if (count != null && !count.equalsIgnoreCase("")) {
            dataTextView.setText(display_text + "(" + count + ")");
        } else {
            dataTextView.setText(display_text);
        }

        //显示最后一条的时候,设置分割线不显示
        if (position == resultListCategory.size() - 1) {
            view.findViewById(R.id.divider_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.divider_layout).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
