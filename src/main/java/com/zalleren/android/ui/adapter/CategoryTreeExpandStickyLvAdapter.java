/*
 * Drives a sticky-header list of category tree entries, where each entry has a header row (name,
 * count, arrow) and an item row holding a nested ListView of its child categories, built with
 * CategoryTreeExpandItemAdapter. mExpandSectionIndex marks which section is expanded; getView
 * shows that section's child list, hides the rest and records the state in mOpenItems. The
 * expanded section's child list, arrow, header background and divider are cached in fields, so
 * closeExpandView and restoreExpandView can restyle them directly without a rebind, while
 * clearView and releaseResource drop those references. Clicks in any child list go to one outside
 * listener, and each section maps to exactly one position.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersAdapter;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;
import java.util.BitSet;

public class CategoryTreeExpandStickyLvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer, StickyListHeadersAdapter {

    private ArrayList<CategoryTreeItem> mDataList = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private ListView mExpandListView;
    private ImageView mExpandNarrowIv;
    private View mExpandHeaderView;
    private View mSplitLineView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private CategoryTreeBean mCategoryTreeBean = null;
    private GlideImageLoader mImageLoader;

    private int animationDuration = 500;
    /**
     * One bit per position, set when that position's child list was last rendered visible;
     * isHeaderExpand reads it.
     */
    private BitSet mOpenItems = new BitSet();
    /**
     * -1 means no section is expanded.
     */
    private int mExpandSectionIndex = -1;
    /**
     * Estimated child-list height per position, filled lazily in getView and emptied by
     * releaseResource.
     */
    private SparseIntArray viewHeights = new SparseIntArray(10);

    /**
     * Takes the second-level list from the bean and keeps the bean for coloring the selected
     * header; the other constructor leaves the bean null, so no header gets the selected color.
     */
    public CategoryTreeExpandStickyLvAdapter(Context context, CategoryTreeBean mCategoryTreeBeen) {
        mContext = context;
        mCategoryTreeBean = mCategoryTreeBeen;
        mDataList = mCategoryTreeBeen.mSecondMenuList;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new GlideImageLoader(context, R.drawable.img_loading_banner_default);
    }

    public CategoryTreeExpandStickyLvAdapter(Context context, ArrayList<CategoryTreeItem> dataList) {
        mContext = context;
        this.mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new GlideImageLoader(context, R.drawable.img_loading_banner_default);
    }

    @Override
    public int getCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return (mDataList == null || position < 0 || position >= mDataList.size()) ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        itemViewHolder viewHolder;
        if (rootView == null) {
            viewHolder = new itemViewHolder();
            // The holder keeps the nested list so recycled rows skip findViewById.
            rootView = mInflater.inflate(R.layout.category_treeview_item_layout, null);
            viewHolder.mChildListView = rootView.findViewById(R.id.second_category_listview);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (itemViewHolder) rootView.getTag();
        }
        CategoryTreeItem treeItem = (CategoryTreeItem) getItem(position);

        if (treeItem != null) {
            ArrayList<Category> childDataList = treeItem.mThirdMenuList;
            // A fresh child adapter is made on every bind, so the nested list always shows this
            // position's third-level list; this adapter is set as its click listener and passes
            // the clicks on.
            CategoryTreeExpandItemAdapter adapter = new CategoryTreeExpandItemAdapter(mContext, childDataList);
            viewHolder.mChildListView.setAdapter(adapter);
            viewHolder.mChildListView.setOnItemClickListener(this);
        }

        // SparseIntArray.get returns the -1 default until a value is stored, so each position's
        // height is computed on its first bind; a stored -1 from a list with no adapter is
        // computed again next time.
        if (viewHeights.get(position, -1) == -1) {
            viewHeights.put(position, getListViewHeightBasedOnChild(viewHolder.mChildListView));
        }

        // Keeping the expanded child list here lets closeExpandView hide it later without a
        // rebind.
        if (mExpandSectionIndex == position) {
            mOpenItems.set(position, true);
            mExpandListView = viewHolder.mChildListView;
        } else {
            // Clearing the bit for every other position stops a recycled row from staying open.
            mOpenItems.set(position, false);
        }
        updateExpandableView(viewHolder.mChildListView, position);
        return rootView;
    }

    private int getListViewHeightBasedOnChild(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return -1;
        }
        int childCount = listAdapter.getCount();
        // Height is the child count times a dimension resource plus the dividers between rows; 4
        // children at 30px with 1px dividers give 4*30 + 3*1 = 123.
        int childHeight = (int)(childCount * mContext.getResources().getDimension(R.dimen.sticky_listview_item_text_size));
        int totalDividerHeight = listView.getDividerHeight() * (childCount - 1);
        return childHeight + totalDividerHeight;

    }

    private void updateExpandableView(View target, int position) {
        // GONE removes a collapsed child list from layout, so that section takes only its header's
        // height.
        if (mOpenItems.get(position)) {
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections and positions are the same index both ways, so each section holds exactly one
        // entry.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        headerViewHolder viewHolder;
        if (rootView == null) {
            viewHolder = new headerViewHolder();
            rootView = mInflater.inflate(R.layout.category_treeview_group_layout, null);
            viewHolder.mTitleTv = rootView.findViewById(R.id.group_content_tv);
            viewHolder.mCountTv = rootView.findViewById(R.id.group_content_count_tv);
            viewHolder.mIconIv = rootView.findViewById(R.id.group_icon_iv);
            viewHolder.mNarrowIv = rootView.findViewById(R.id.group_narrow_iv);
            viewHolder.mBackgroundView = rootView.findViewById(R.id.group_background_view);
            viewHolder.mSplitLineView = rootView.findViewById(R.id.group_devider_line);
            viewHolder.mTitleTv.getPaint().setFakeBoldText(true);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (headerViewHolder) rootView.getTag();
        }
        // A reused header left INVISIBLE is made visible again before it is bound.
        if (rootView.getVisibility() == View.INVISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        CategoryTreeItem categoryParent = (CategoryTreeItem) getItem(position);
        if (categoryParent != null) {
            viewHolder.mTitleTv.setText(categoryParent.category_name);
            if (!TextUtils.isEmpty(categoryParent.category_count)) {
                // A count of 12 shows as " (12)"; an empty count clears text that a recycled view
                // may still carry.
                viewHolder.mCountTv.setText(" (" + categoryParent.category_count + ")");
            } else {
                viewHolder.mCountTv.setText("");
            }

            // The title is colored as selected when its cid equals the bean's selected tree item;
            // with no bean or no selection every title uses the normal color.
            if (mCategoryTreeBean != null && mCategoryTreeBean.current_select_treeitem != null) {
                if (categoryParent.cid.equals(mCategoryTreeBean.current_select_treeitem.cid)) {
                    viewHolder.mTitleTv.setTextColor(((Activity) mContext).getResources().getColor(R.color.selector_color));
                } else {
                    viewHolder.mTitleTv.setTextColor(((Activity) mContext).getResources().getColor(R.color.tm_text_level_1_color));
                }
            } else {
                viewHolder.mTitleTv.setTextColor(((Activity) mContext).getResources().getColor(R.color.tm_text_level_1_color));
            }

            // The arrow is shown only for entries that have child categories.
            if (categoryParent.mThirdMenuList.size() == 0) {
                viewHolder.mNarrowIv.setVisibility(View.GONE);
            } else {
                viewHolder.mNarrowIv.setVisibility(View.VISIBLE);
            }

        }
        if (mExpandSectionIndex == position) {
            // Expanded styling is applied only while no expanded header is cached, so the first
            // bind of that section styles it and caches its arrow, background and divider for
            // closeExpandView and restoreExpandView; later binds leave the cached view as it is.
            if (mExpandNarrowIv == null) {
                viewHolder.mSplitLineView.setVisibility(View.GONE);
                viewHolder.mBackgroundView.setBackgroundResource(R.drawable.categories_list_expand_category_title_backgroud);
                viewHolder.mNarrowIv.setImageResource(R.drawable.category_down_arrow);
                mExpandNarrowIv = viewHolder.mNarrowIv;
                mExpandHeaderView = viewHolder.mBackgroundView;
                mSplitLineView = viewHolder.mSplitLineView;
            }
        } else {
            // Every non-expanded header gets the collapsed style, which resets recycled views that
            // were expanded before.
            viewHolder.mSplitLineView.setVisibility(View.VISIBLE);
            viewHolder.mBackgroundView.setBackgroundResource(R.drawable.selectable_background_holo);
            viewHolder.mNarrowIv.setImageResource(R.drawable.category_right_arrow);
        }

        return rootView;
    }

    @Override
    public long getHeaderId(int position) {
        // Each position is its own header group, so every entry has its own sticky header.
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            // For child-row clicks, parent is the nested ListView and position is the child's
            // index inside it, not the section's position.
            mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public int getSectionStart(int itemPosition) {
        // With the one-to-one section mapping, this returns itemPosition unchanged.
        return getPositionForSection(getSectionForPosition(itemPosition));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public int getExpandSectionIndex() {
        return mExpandSectionIndex;
    }

    public void setExpandSectionIndex(int expandSectionIndex) {
        // Only the index changes here; the views change on the next getView and getHeaderView
        // calls.
        this.mExpandSectionIndex = expandSectionIndex;
    }

    public boolean isHeaderExpand(int itemPos) {
        return mOpenItems.get(itemPos);
    }

    public void closeExpandView(int position) {
        // The index is cleared first, so any rebind after this treats every section as closed.
        mExpandSectionIndex = -1;

        if (mExpandListView != null) {
            // The caller's position, not the old index, picks which bit to clear, so it must name
            // the section being closed.
            mOpenItems.set(position, false);
            updateExpandableView(mExpandListView, position);
            mExpandListView = null;
        }

        // Each cached view is given its collapsed look and then dropped, so the next bind of an
        // expanded header can cache fresh views.
        if (mExpandNarrowIv != null) {
            mExpandNarrowIv.setImageResource(R.drawable.category_right_arrow);
            mExpandNarrowIv = null;
        }

        if (mExpandHeaderView != null) {
            mExpandHeaderView.setBackgroundResource(R.drawable.selectable_background_holo);
            mExpandHeaderView = null;
        }

        if (mSplitLineView != null) {
            mSplitLineView.setVisibility(View.VISIBLE);
            mSplitLineView = null;
        }
    }

    public void restoreExpandView() {
        // While a section is still marked expanded, the cached header views get the expanded look
        // again and are dropped, so the next getHeaderView caches again; mExpandListView and
        // mOpenItems are not touched.
        if (mExpandSectionIndex != -1) {
            if (mExpandNarrowIv != null) {
                mExpandNarrowIv.setImageResource(R.drawable.category_down_arrow);
                mExpandNarrowIv = null;
            }

            if (mExpandHeaderView != null) {
                mExpandHeaderView.setBackgroundResource(R.drawable.categories_list_expand_category_title_backgroud);
                mExpandHeaderView = null;
            }

            if (mSplitLineView != null) {
                mSplitLineView.setVisibility(View.GONE);
                mSplitLineView = null;
            }
        }
    }

    public void clearView() {
        // Forgets the cached views without restyling them; the expanded index and open bits stay
        // as they are.
        mExpandListView = null;
        mExpandNarrowIv = null;
        mExpandHeaderView = null;
        mSplitLineView = null;
    }

    /**
     * Also empties the open bits and cached heights, so heights are computed again on the next
     * bind; mExpandSectionIndex is kept.
     */
    public void releaseResource() {
        mExpandNarrowIv = null;
        mExpandListView = null;
        mExpandHeaderView = null;
        mSplitLineView = null;
        mOpenItems.clear();
        viewHeights.clear();
    }

    static class itemViewHolder {
        private ListView mChildListView;
    }

    /**
     * Holds the header row's child views so recycled headers skip repeated lookups.
     */
    static class headerViewHolder {
        private TextView mTitleTv;
        private TextView mCountTv;
        private ImageView mIconIv;
        private ImageView mNarrowIv;
        private View mBackgroundView;
        private View mSplitLineView;
    }
}
