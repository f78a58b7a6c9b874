/*
 * Drives a sticky-header list in which each position is both a category header and, below it, a
 * wrap-around list of that category's subitems. Only one position is open at a time, chosen by
 * mExpandSectionIndex. getHeaderView styles that position's header as expanded and getView shows
 * its child list, recording the state in mOpenItems. The views of the open row are cached so
 * closeExpandView can restyle them in place without a rebind. Clicks on subitem tags pass through
 * onItemClick to the listener given in setOnItemClickListener.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.ui.widget.linewrap.LineWrapView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.BitSet;

public class NarrowSearchExpandStickyLvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer,
        StickyListHeadersAdapter {

    private int animationDuration = 500;

    /**
     * One bit per position, written only in getView and closeExpandView; a position never bound
     * reads false.
     */
    private BitSet mOpenItems = new BitSet();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<NarrowCategory> mDataList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    //给当前expand的按钮view赋值
    private ImageView mExpandNarrowIv;
    /**
     * Together with mExpandNarrowIv and mSplitLineView, these are the open row's header parts,
     * kept so closeExpandView can restyle them directly; clearView, closeExpandView and
     * releaseResource null them.
     */
    private View mExpandHeaderView;
    private View mSplitLineView;
    private LineWrapView mExpandListView;
    /**
     * -1 means no position is open; any other value is the single open position.
     */
    private int mExpandSectionIndex = -1;

    private SparseIntArray viewHeights = new SparseIntArray(10); //savedItemView height.


    public NarrowSearchExpandStickyLvAdapter(Context context, ArrayList<NarrowCategory> categoryList) {
        mContext = context;
        mDataList = categoryList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        headerViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new headerViewHolder();
            convertView = mInflater.inflate(R.layout.item_narrow_search_header, null);
            headerViewHolder.titleTv = convertView.findViewById(R.id.title);
            headerViewHolder.countTv = convertView.findViewById(R.id.count);
            headerViewHolder.narrowIv = convertView.findViewById(R.id.ibn_expand);
            headerViewHolder.backgroundView = convertView.findViewById(R.id.ll_header);
            headerViewHolder.splitLineView = convertView.findViewById(R.id.split_line);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (headerViewHolder)convertView.getTag();
        }

        // A recycled header that is INVISIBLE is shown again before it is rebound.
        if (convertView.getVisibility() == View.INVISIBLE) {
            convertView.setVisibility(View.VISIBLE);
        }

        NarrowCategory script = (NarrowCategory) getItem(position);
        // getItem returns null outside the list, and then the title and count keep whatever the
        // recycled view last showed.
        if (script != null) {
			headerViewHolder.titleTv.setText(script.display_text);

            headerViewHolder.countTv.setText(script.count);
            // The count is shown only for a selected category.
            if (script.is_selected)//选中与否
                headerViewHolder.countTv.setVisibility(View.VISIBLE);
            else
                headerViewHolder.countTv.setVisibility(View.GONE);
        }

        if(mExpandSectionIndex == position){//展开
            headerViewHolder.splitLineView.setVisibility(View.GONE);
            headerViewHolder.backgroundView.setBackgroundResource(R.drawable.bg_narrow_header_expanded);
            headerViewHolder.narrowIv.setImageResource(R.drawable.ic_narrow_expand);

            // Only the first header bound for the open position is captured. Later rebinds keep
            // the earlier references until one of the clearing methods nulls them.
            if(mExpandNarrowIv == null){
                mExpandNarrowIv = headerViewHolder.narrowIv;
                mExpandHeaderView = headerViewHolder.backgroundView;
                mSplitLineView = headerViewHolder.splitLineView;
            }
        }else{//未展开
            headerViewHolder.splitLineView.setVisibility(View.VISIBLE);
            headerViewHolder.backgroundView.setBackgroundResource(R.drawable.bg_narrow_header_normal);
            headerViewHolder.narrowIv.setImageResource(R.drawable.ic_narrow_collapse);
        }
        return convertView;
    }

    static class headerViewHolder {

        private TextView titleTv;
        private TextView countTv;
        private ImageView narrowIv;
        private View backgroundView;
        private View splitLineView;
    }



    /**
     * The header id equals the position, so no two rows share a header.
     */
    @Override
    public long getHeaderId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null || position < 0 || position >= mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemViewHolder itemViewHolder;
        if (convertView == null) {
            itemViewHolder = new itemViewHolder();
            convertView = mInflater.inflate(R.layout.item_narrow_search, null);
            itemViewHolder.mChildListView = convertView.findViewById(R.id.item_lv);
            itemViewHolder.mChildListView.setDividerWidth((int) mContext.getResources().getDimension(R.dimen.spacing_small));
            itemViewHolder.mChildListView.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.spacing_small));
            convertView.setTag(itemViewHolder);
        } else
            itemViewHolder = (itemViewHolder) convertView.getTag();

        NarrowCategory narrowCategory = (NarrowCategory)getItem(position);
        if (narrowCategory != null) {
            ArrayList<NarrowCategory> subItemList = narrowCategory.subItemList;
            // A new child adapter is built on every bind, so the tags always match the current
            // subItemList. This adapter registers itself as the click listener so that subitem
            // clicks reach onItemClick.
            NarrowSearchSubitemLineWrapAdapter subitemLineWrapAdapter = new NarrowSearchSubitemLineWrapAdapter(mContext, subItemList);
            itemViewHolder.mChildListView.setAdapter(subitemLineWrapAdapter);
            itemViewHolder.mChildListView.setOnItemClickListener(this);
        }

        if (viewHeights.get(position, -1) == -1) {
            viewHeights.put(position, 200);
        }

        // The open state is derived here from mExpandSectionIndex, so a change made through
        // setExpandSectionIndex appears only once the row is rebound.
        if (mExpandSectionIndex == position) {
            mOpenItems.set(position, true);
            if(mExpandListView == null)
                mExpandListView = itemViewHolder.mChildListView;
        }else {
            mOpenItems.set(position, false);
        }
        updateExpandableView(itemViewHolder.mChildListView, position);
        return convertView;
    }


    static class itemViewHolder{
        private LineWrapView mChildListView;
    }

    /**
     * Sections map one to one onto positions, and getSections returns no labels.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {

        return section;
    }

    @Override
    public int getSectionForPosition(int position) {

        return position;
    }

    /**
     * 约定在item中的监听事件写在Adapter中(若有需要，可在Adapter中预留接口)
     */
    @Override
    public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
        // Does nothing when no outside listener has been set.
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(parent, view,  position, id);
        }
    }

    private void updateExpandableView(View target, int position) {

        if (mOpenItems.get(position)) {
            target.setVisibility(View.VISIBLE);
             }
        else {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Both lookups are identity maps. For example, 3 maps to section 3 and back to position 3, so
     * the argument is always returned.
     */
    public int getSectionStart(int position) {
        int section = getSectionForPosition(position);
        return getPositionForSection(section);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setExpandSectionIndex(int position) {
        this.mExpandSectionIndex = position;
    }

    public int getExpandSectionIndex() {
        return mExpandSectionIndex;
    }

    /**
     * Reflects the state from the last getView or closeExpandView, not mExpandSectionIndex itself.
     */
    public boolean isHeaderExpand(int position) {
        return mOpenItems.get(position);
    }

    /**
     * 清理activity相关的view引用，防止内存泄漏
     */
    public void clearView() {
        mExpandListView = null;
        mExpandNarrowIv = null;
        mExpandHeaderView = null;
        mSplitLineView = null;
    }


    /**
     * Resets the index, then reverts the cached child list, arrow, background and split line in
     * place without notifying the list. lastExpandPosition must not be negative while a child list
     * is cached, because BitSet.set rejects negative indices. Views that were never cached stay
     * styled as open until they are rebound.
     */
    public void closeExpandView(int lastExpandPosition) {
        mExpandSectionIndex = -1;
        if (mExpandListView != null) {
            mOpenItems.set(lastExpandPosition, false);
            updateExpandableView(mExpandListView, lastExpandPosition);
            mExpandListView = null;
        }

        if (mExpandNarrowIv != null) {
            mExpandNarrowIv.setImageResource(R.drawable.ic_narrow_collapse);
            mExpandNarrowIv = null;
        }
        if (mExpandHeaderView != null) {
            mExpandHeaderView.setBackgroundResource(R.drawable.bg_narrow_header_normal);
            mExpandHeaderView = null;
        }
        if (mSplitLineView != null) {
            mSplitLineView.setVisibility(View.VISIBLE);
            mSplitLineView = null;
        }
    }

    /**
     * After this call, getView must not inflate a new row, because it reads dimensions through
     * mContext.
     */
    public void releaseResource() {

        if (mContext != null) {

            mContext = null;
        }

        mExpandNarrowIv = null;
        mExpandListView = null;
        mExpandHeaderView = null;
        mSplitLineView = null;
         mOpenItems.clear();
        viewHeights.clear();
    }
}
