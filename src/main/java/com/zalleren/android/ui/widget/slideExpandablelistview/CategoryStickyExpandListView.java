/*
 * A sticky-header list that opens one section at a time through a
 * CategoryTreeExpandStickyLvAdapter. performExpandToggleViewClick asks the adapter whether the
 * section at a position is expanded. It then either expands the section and scrolls it to the top,
 * or collapses it. The chosen index is kept both in the inherited mExpandSectionIndex and in the
 * adapter, with -1 meaning none.
 */
package com.zalleren.android.ui.widget.slideExpandablelistview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalleren.android.ui.adapter.CategoryTreeExpandStickyLvAdapter;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;

public class CategoryStickyExpandListView extends StickyListHeadersListView{

  private CategoryTreeExpandStickyLvAdapter adapter;

  public CategoryStickyExpandListView(Context context) {
    super(context);
  }

  public CategoryStickyExpandListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CategoryStickyExpandListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void notifyAdapterDatasetChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  public boolean performExpandToggleViewClick(StickyListHeadersListView parent, View clickView, int position) {
    boolean flag = false;
    if (adapter == null) {
      return flag;
    }
    if (!adapter.isHeaderExpand(position)) {
      //expand
      mExpandSectionIndex = position;
      adapter.setExpandSectionIndex(position);
      adapter.clearView();
      adapter.notifyDataSetChanged();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        if (adapter != null) {
          // Header views come before adapter rows, so their count is added to the section start to
          // get a list position. The negative top padding puts the section just under the padding.
          // This runs only on Honeycomb (API 11) and later.
          smoothScrollToPositionFromTop(adapter.getSectionStart(position) + getHeaderViewsCount(), -getPaddingTop());
        }
      }
      
      flag = true;

    } else {
      //collapsed
      mExpandSectionIndex = -1;
      adapter.setExpandSectionIndex(-1);
      setSelection(position);
      adapter.closeExpandView(position);
    }
    // True only when this call expanded the section. Collapsing, or having no adapter, gives
    // false.
    return flag;
  }
  
  public void setExpandSectionIndex(int position) {
    mExpandSectionIndex = position;
  }
  
  public void setAdapter(CategoryTreeExpandStickyLvAdapter adapter) {
    this.adapter = adapter;
    this.mIsUpdateDrawHeader = true;
    super.setAdapter(this.adapter);
  }

}
