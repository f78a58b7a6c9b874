/*
 * Shows a horizontally scrolling row of tab items, highlights the selected one and scrolls it into
 * view. Items sit in one inner LinearLayout. A click goes to updateTabItem, which stores the new
 * index, posts a deferred smooth scroll through animateToTab and restyles every item through
 * updateItemsStatus; only then is the item-click listener told. A flag read once at construction
 * chooses between an underline highlight style and a large_line background style.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

public class HomeTopNavigationScrollView extends HorizontalScrollView
        implements View.OnClickListener {

    public static interface HomeTopNavigationScrollListener {
        public void onHomeTopNavigationScrollChanged(HorizontalScrollView horizontalScrollView, int l, int t,
                                                     int oldl, int oldt);
    }

    /**
     * Parcelable state holding a selected index. The superclass state is written first and read
     * first, so the int must always follow it in the same order.
     */
    static class SavedState extends BaseSavedState {
        int currentItemIndex;

        private SavedState(Parcel in) {
            super(in);
            this.currentItemIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentItemIndex);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<HomeTopNavigationScrollView.SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public static interface OnItemClickListener {
        public void onItemClickListener(HorizontalScrollView tabHost, View view);
    }

    /**
     * The scroll view's only direct child. All tab items are added here, and child positions in it
     * are the indices that styling and scrolling use.
     */
    protected LinearLayout mItemLayout;
    /**
     * Pending scroll task from animateToTab, or null once it has run. It is kept so it can be
     * cancelled or reposted when the view leaves or rejoins a window, and clearing it after the
     * run stops a finished scroll from being repeated.
     */
    private Runnable mItemSelector;
    protected OnItemClickListener mOnItemClickListener;
    /**
     * Every item passed to addItemView, kept so releaseResource can detach their click listeners.
     * Created lazily on the first add.
     */
    private ArrayList<ViewGroup> mItemViewList;
    private HomeTopNavigationScrollListener scrollViewListener = null;
    private boolean isIOS;

    public HomeTopNavigationScrollView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeTopNavigationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeTopNavigationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        super.setFillViewport(true);
        super.setClickable(true);
        super.setHorizontalScrollBarEnabled(false);
        super.setBackgroundResource(R.color.white_bg);
        isIOS = FileUtil.loadBoolean("feature_ab_ios_ui", false);
        mItemLayout = new LinearLayout(context);
        // super.addView is called directly because a scroll view may hold only one child, and this
        // layout must be that child.
        super.addView(mItemLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Restyles each child by comparing its position with mSelectedItemIndex. In the iOS style,
     * children without an mTextview are skipped; in the other style they still get the white
     * background.
     */
    protected void updateItemsStatus() {
        int count = mItemLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View childView = mItemLayout.getChildAt(i);
            TextView txt = childView.findViewById(R.id.mTextview);
            if (isIOS) {
                if (txt != null) {
                    childView.findViewById(R.id.small_line).setVisibility(View.GONE);
                    childView.setBackgroundResource(R.color.white_bg);
                    if (i == mSelectedItemIndex) {
                        txt.setTextColor(getResources().getColor(R.color.accent_red));
                        childView.findViewById(R.id.large_line).setBackgroundResource(
                                R.color.home_category_all_bg);
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.text_normal));
                        childView.findViewById(R.id.large_line).setBackgroundResource(
                                R.color.white_bg);
                    }
                }
            } else {
                childView.setBackgroundResource(R.color.white_bg);
                if (txt != null) {
                    if (i == mSelectedItemIndex) {
                        txt.setTextColor(getResources().getColor(R.color.accent_red));
                        childView.findViewById(R.id.small_line).setVisibility(View.VISIBLE);
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.text_normal));
                        childView.findViewById(R.id.small_line).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Scrolls so the item at position shows next to a neighbour. The work is posted so that widths
     * and offsets are read after layout, and a newer call cancels an older pending one.
     */
    protected void animateToTab(final int position, final boolean bScrollRight) {
        final View itemView = mItemLayout.getChildAt(position);
        if (mItemSelector != null) {
            removeCallbacks(mItemSelector);
        }
        mItemSelector = new Runnable() {
            public void run() {
                final int scrollPos;
                // Moving right keeps the item and its next neighbour at the right edge. Example:
                // item left 300, width 100, strip width 400, next width 80 gives 300 - (400 - 100
                // - 80) = 80. The item then covers 220 to 320 on screen and the neighbour 320 to
                // 400. The last item has no neighbour, so 0 is used.
                if (bScrollRight) {
                    int iNextItemWidth = 0;
                    if (position < mItemLayout.getChildCount() - 1) {
                        View nextView = mItemLayout.getChildAt(position + 1);
                        iNextItemWidth = nextView.getWidth();
                    }
                    scrollPos = itemView.getLeft() - (getWidth() - itemView.getWidth() - iNextItemWidth);
                } else {
                    // Moving left puts the previous neighbour at the left edge: item left 300 with
                    // a previous width of 80 scrolls to 220. The first item scrolls to its own
                    // left edge.
                    int iPrevItemWidth = 0;
                    if (position > 0) {
                        View prevView = mItemLayout.getChildAt(position - 1);
                        iPrevItemWidth = prevView.getWidth();
                    }
                    scrollPos = itemView.getLeft() - iPrevItemWidth;
                }
                HomeTopNavigationScrollView.this.smoothScrollTo(scrollPos, 0);
                mItemSelector = null;
            }
        };
        post(mItemSelector);
    }

    protected int mSelectedItemIndex = 0;
    /**
     * Selects the clicked item, using its view id as the item index, and returns true only when
     * the selection changed. A null view, or a click on the already selected item, returns false
     * and changes nothing. This method compares ids while updateItemsStatus compares child
     * positions, so each item's id must equal its position in mItemLayout.
     */
    public boolean updateTabItem(View view) {
        boolean ret = false;
        if (view != null) {
            int id = view.getId();
            if (mSelectedItemIndex != id) {
                animateToTab(id, id > mSelectedItemIndex ? true : false);
                mSelectedItemIndex = id;
                updateItemsStatus();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Appends an item, sends its clicks to this strip and styles it at once by the same rules as
     * updateItemsStatus, comparing the view id with the selected index. A null view is ignored.
     */
    public void addItemView(ViewGroup view) {
        if (view != null) {
            if (mItemViewList == null) {
                mItemViewList = new ArrayList<ViewGroup>();
            }
            mItemViewList.add(view);
            view.setOnClickListener(this);

            mItemLayout.addView(view);
            TextView txt = view.findViewById(R.id.mTextview);
            if (txt != null) {
                if (isIOS) {
                    view.findViewById(R.id.small_line).setVisibility(View.GONE);
                    view.setBackgroundResource(R.color.white_bg);
                    if (view.getId() == mSelectedItemIndex) {
                        txt.setTextColor(getResources().getColor(R.color.accent_red));
                        view.findViewById(R.id.large_line).setBackgroundResource(
                                R.color.home_category_all_bg);
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.text_normal));
                        view.findViewById(R.id.large_line)
                                .setBackgroundResource(R.color.white_bg);
                    }
                } else {
                    view.setBackgroundResource(R.color.white_bg);
                    if (view.getId() == mSelectedItemIndex) {
                        txt.setTextColor(getResources().getColor(R.color.accent_red));
                        view.findViewById(R.id.small_line).setVisibility(View.VISIBLE);
                    } else {
                        txt.setTextColor(getResources().getColor(R.color.text_normal));
                        view.findViewById(R.id.small_line).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Overrides the container version to clear only the items, so the inner layout stays attached.
     * The tracked item list and the selected index are left unchanged, and the null check covers
     * calls made before initViews has created the layout.
     */
    public void removeAllViews() {
        if (mItemLayout != null) {
            mItemLayout.removeAllViews();
        }
    }

    public void releaseResource() {
        if (mItemViewList != null) {
            for (ViewGroup view : mItemViewList) {
                view.setOnClickListener(null);
            }
            mItemViewList.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnIteClickListener) {
        this.mOnItemClickListener = mOnIteClickListener;
    }

    public void setScrollViewListener(HomeTopNavigationScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * The item-click listener is called only when the selection actually changed, so tapping the
     * current tab again is silent.
     */
    public void onClick(View view) {
        if (updateTabItem(view) && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(this, view);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onHomeTopNavigationScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mItemSelector != null) {
            post(mItemSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending scroll is cancelled while the view is out of its window. The field is kept
        // so that onAttachedToWindow can post it again.
        if (mItemSelector != null) {
            removeCallbacks(mItemSelector);
        }
    }
}
