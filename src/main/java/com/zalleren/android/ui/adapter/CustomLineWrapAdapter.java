/*
 * Shows a set of selectable text chips for a line-wrapping layout: the list values come first,
 * then an optional custom entry with an arrow icon. getView draws each chip and stores its Value
 * in the text view's tag. setOnItemClickListener then reads those tags back from the laid-out
 * children, so it must run after the wrap view holds one child per item. A click recolors every
 * available chip so that only the clicked one shows orange, then reports the position together
 * with the group index given at construction.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Value;
import com.zalleren.android.ui.widget.linewrap.LineWrapAdapter;

import java.util.ArrayList;

public class CustomLineWrapAdapter extends LineWrapAdapter {
  private static final ILogger logger = LoggerFactory.getLogger("CustomLineWrapAdapter");

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Passed unchanged as the id argument of every item click, so one listener shared by several
   * groups can tell which group was clicked.
   */
  private int mCurrentIndex;
  private ArrayList<Value> mList;
  /**
   * When non-null, adds one extra entry after all list values, shown with this text and an arrow
   * drawable.
   */
  private String mCustom;

  /**
   * 构造器
   *
   * @param context context
   */
  public CustomLineWrapAdapter(Context context, int currentIndex, ArrayList<Value> list,
      String custom) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    mCurrentIndex = currentIndex;
    mList = list;
    mCustom = custom;
  }

  /**
   * List size plus one for the custom entry; e.g. 3 values and a custom text give 4, and the
   * custom entry sits at position 3, which equals mList.size().
   */
  @Override public int getCount() {
    int count = 0;
    if (mList != null) {
      count += mList.size();
    }
    if (mCustom != null) {
      count++;
    }
    return count;
  }

  @Override public Object getItem(int i) {
    if (mCustom != null && i == getCount() - 1) {
      return mCustom;
    } else {
      return (mList == null) ? null : mList.get(i);
    }
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.have_no_bottom_line_view, parent, false);
    }

    // The last position is the custom entry only when mCustom is set; every other position indexes
    // mList directly.
    if (mCustom != null && position == getCount() - 1) {
      TextView textView = convertView.findViewById(R.id.text_section);
      textView.setText(mCustom);
      Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_edittext_arrow);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      textView.setCompoundDrawables(drawable, null, null, null);
      // The custom entry gets a fresh Value rather than no tag, so it passes the non-null tag
      // check in setOnItemClickListener and becomes clickable.
      textView.setTag(new Value());
    } else {
      Value value = mList.get(position);
      TextView textView = convertView.findViewById(R.id.text_section);
      textView.setText(value.name);
      // Unavailable values are grayed here, and they get no click handler later.
      if ("true".equals(value.unavailable)) {
        textView.setTextColor(mContext.getResources().getColor(R.color.text_third_level_hint));
        textView.setBackgroundResource(R.drawable.popup_wrap_no_bottom_line_item_shape_but_gray);
      }

      // The tag is the only link between a child view and its Value that the click logic reads.
      textView.setTag(value);
    }

    return convertView;
  }

  /**
   * Stores the listener in the inherited field and walks child i of the inherited wrap view for
   * each position, attaching a handler only where the tagged Value is not marked unavailable.
   */
  @Override public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    mListener = listener;
    for (int i = 0; i < getCount(); i++) {
      final int position = i;
      View item = mLineWrapView.getChildAt(i);
      final TextView text = item.findViewById(R.id.text_section);
      Value value = (Value) text.getTag();
      if (value != null && !"true".equals(value.unavailable)) {
        item.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Single selection: every available chip is restyled, the clicked one orange and the
            // rest white; index mList.size() is the custom entry, whose arrow icon is swapped to
            // match its color.
            for (int i = 0; i < getCount(); i++) {
              TextView textView =
                  (TextView) mLineWrapView.getChildAt(i).findViewById(R.id.text_section);
              Value value = (Value) textView.getTag();
              if (value == null || !"true".equals(value.unavailable)) {
                if (i == position) {
                  textView.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                  textView.setBackgroundResource(
                      R.drawable.popup_wrap_no_bottom_line_item_shape_but_orange);
                  if (i == mList.size()) {
                    Drawable drawable =
                        mContext.getResources().getDrawable(R.drawable.icon_edittext_arrow_orange);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                  }
                } else {
                  textView.setTextColor(
                      mContext.getResources().getColor(R.color.text_second_level_1));
                  textView.setBackgroundResource(
                      R.drawable.popup_wrap_no_bottom_line_item_shape_but_white);
                  if (i == mList.size()) {
                    Drawable drawable =
                        mContext.getResources().getDrawable(R.drawable.icon_edittext_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                  }
                }
              }
            }

            // The AdapterView argument is null and the id slot carries mCurrentIndex, not a row
            // id.
            mListener.onItemClick(null, v, position, mCurrentIndex);
          }
        });
      }
    }
  }
}
