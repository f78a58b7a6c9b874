/*
 * Slides the root view up as the list scrolls down and back down as it scrolls up.
 * mContainerOffset tracks how far the view is hidden, from 0 (shown) to the view height (fully
 * hidden). onScrolled adds each scroll distance, clamps the total and applies it as a negative
 * translation. Once the list goes idle past its headers, onScrollStateChanged animates the view
 * the rest of the way, and mControlsVisible decides which end it snaps to.
 */
package com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller;

import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.ui.widget.HomeAnimTools.Tools;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_ListView;

/**
* 该controller的主要目的是 处理首页中 滑动时改变根布局坐标的父容器控制器
*/

public class _HomeAnimHiddingController extends
        AbstractController {

    private int mContainerOffset = 0;

    /**
     * Starts at -1 so the first scroll onto item 1 counts as reaching a new top item.
     */
    private int mLastFirstVisibleItem = -1;

    private boolean mControlsVisible = true; // 控制Container 显示状态的标志位

    protected _HomeAnimHiddingController(HomeAnimBuilder.Config config) {
        super(config);
    }

    @Override
    protected boolean onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        PLA_ListView listView = (PLA_ListView) view;
        int headerViewsCount = listView.getHeaderViewsCount();
        boolean rt = false;

        // scrollState 0: idle
        if (scrollState == 0 && mLastFirstVisibleItem > headerViewsCount - 1) {

            // check whether toolbar in hidden state or will be hidden automatically
            // insures the toolbar is making its way either completely hidden or completely visible
            if (mControlsVisible) {
                // A shown view that has slid more than 10 px is hidden, and anything less springs
                // back: offset 25 hides, offset 6 shows.
                if (mContainerOffset > 10) {
                    setInvisible();
                } else {
                    setVisible();
                }
            } else {
                // For a hidden view the test uses the distance left to full hide: with height 120
                // and offset 100, 20 > 10, so the view is shown.
                if (mViewHeight - mContainerOffset > 10) {
                    setVisible();
                } else {
                    setInvisible();
                }
            }

            rt = true;
        }

        return rt;
    }

    @Override
    protected boolean onScrolled(PLA_AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int verticalScrolledDistance) {
        boolean rt = false;

        if (listView != null) {
            // Integer.MIN_VALUE is handled as a separate signal: the action bar is made visible at
            // its rest position, and any other root view is set to GONE.
            if (Integer.MIN_VALUE == verticalScrolledDistance) {

                if (mConfig.mView.getId() == R.id.lin_base_action_bar) {
                    mConfig.mView.setVisibility(View.VISIBLE);
                    mConfig.onMoved(0);
                    setVisible();
                } else {
                    mConfig.mView.setVisibility(View.GONE);
                }

                rt = true;
            } else {
                if (firstVisibleItem > 0) { // 还没滚动到最顶部

                    // 把顶部容器显示出来
                    if (firstVisibleItem > 1)
                        mConfig.mView.setVisibility(View.VISIBLE);

                    // 滚动过程中
                    if ((mContainerOffset < mConfig.mViewHeight && verticalScrolledDistance > 0)
                            || (mContainerOffset > 0 && verticalScrolledDistance < 0)) {
                        // Distance is added only while movement in that direction is still
                        // possible, and the total may overshoot: height 120, offset 110 and +30
                        // give 140, which clipToolbarOffset brings back to 120.
                        mContainerOffset += verticalScrolledDistance;
                    }

                    // When item 1 first becomes the top item and the reference sits inside this
                    // list, the offset is taken from the reference's position: a top of -40 gives
                    // offset 40.
                    if (firstVisibleItem == 1                  // detect new item
                            && firstVisibleItem > mLastFirstVisibleItem
                            && mConfig.is(HomeAnimBuilder.Config.CNF_QUICK_RETURN)
                            && Tools.isViewInsideLayout(mConfig.mReference, listView.getId())) {
                        // calculate number of pixels itemHeight away from top of listView
                        mContainerOffset = -mConfig.mReference.getTop();
                    }

                    clipToolbarOffset(); // 剪切

                    mConfig.onMoved(mContainerOffset);
                } else { // firstVisibleItem <= 0  处于listView的顶部
                    if (mConfig.mView.getId() != R.id.lin_base_action_bar) {
                        // The offset is zeroed without calling onMoved, so the current translation
                        // is kept while the view is invisible.
                        mConfig.mView.setVisibility(View.INVISIBLE);

                        mContainerOffset = 0;
                    } else {
                        mConfig.onMoved(0);
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;

                rt = true;
            }
        }

        return rt;
    }

    private void clipToolbarOffset() {
        if (mContainerOffset > mViewHeight) {
            mContainerOffset = mViewHeight;
            mControlsVisible = false;
        } else if (mContainerOffset < 0) {
            mContainerOffset = 0;
            mControlsVisible = true;
        }
    }

    private void setVisible() {
        if (mContainerOffset > 0) {
            mConfig.onShow(0);
            mContainerOffset = 0;
        }
        mControlsVisible = true;
    }

    @Override
    protected void setConfigViewYOffset() {
        mContainerOffset = 0;
        // setY places the view's top at 0 within its parent by adjusting its translation, and
        // tracking restarts from a fully shown state.
        mConfig.mView.setY(0);
        mConfig.mView.setVisibility(View.VISIBLE);
        mControlsVisible = true;
        super.setConfigViewYOffset();
    }

    private void setInvisible() {
        if (mContainerOffset < mViewHeight) {
            mConfig.onHide(-mViewHeight);
            mContainerOffset = mViewHeight;
        }
        mControlsVisible = false;
    }
}
