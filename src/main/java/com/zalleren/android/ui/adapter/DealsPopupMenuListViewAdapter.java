/*
 * Lists categories in a popup menu, one title row each, coloring the category whose cid matches
 * the stored selection orange and all others dark gray. Rows are recycled through a holder kept in
 * the view's tag.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;

import java.util.ArrayList;

public class DealsPopupMenuListViewAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater mInflater;
  private ArrayList<Category> mGroupList;
  /**
   * Cid of the highlighted category; null means no row is highlighted.
   */
  private String mSelectedCid = null;

  public DealsPopupMenuListViewAdapter(Context context, ArrayList<Category> listArrays) {
    mContext = context;

    mGroupList = listArrays;

    mInflater = LayoutInflater.from(mContext);
  }

  public int getCount() {
    return mGroupList == null ? 0 : mGroupList.size();
  }

  public Object getItem(int position) {
    return mGroupList == null ? null : mGroupList.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder hoder = null;

    if (null == convertView) {
      hoder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.home_explode_group, null);
      hoder.mTitleView = convertView.findViewById(R.id.home_explode_groupreid);
      convertView.setTag(hoder);
    } else {
      hoder = (ViewHolder) convertView.getTag();
    }

    Category category = (Category) getItem(position);
    hoder.mTitleView.setText(category.display_text);

    // Both branches set a color because recycled rows may still carry the previous row's
    // highlight.
    if (mSelectedCid != null && mSelectedCid.equals(category.cid)) {
      hoder.mTitleView.setTextColor(mContext.getResources().getColor(R.color.text_orange));
    } else {
      hoder.mTitleView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
    }

    return convertView;
  }

  public String getSelectedCid() {
    return mSelectedCid;
  }

  /**
   * Only stores the cid; rows change color the next time getView runs, such as after the list is
   * refreshed.
   */
  public void setSelectedCid(String selectedCid) {
    this.mSelectedCid = selectedCid;
  }

  /**
   * @Description: 视图缓存
   */
  static class ViewHolder {
    private TextView mTitleView;
  }
}
