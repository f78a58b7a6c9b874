/*
 * Multi-column list that owns a load-more footer and tracks the user's drag. dispatchTouchEvent
 * runs first for every event: it records the down point and clears a horizontal-move flag once the
 * drag turns vertical. onTouchEvent then compares each move with the last recorded Y to set a
 * scroll direction, which callers read through getListScrollDirection. The footer is added during
 * construction, and removeLoadMoreView and addLoadMoreView swap it with an optional end view,
 * guarded by a flag so each swap happens once.
 */
package com.zalleren.android.ui.widget.waterfall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flashinthebox.android.R;

public class WaterfallPullRefreshListView extends MultiColumnListView {
    /**
     * -1 while movement stays within the touch slop, 0 after the finger moved up past it, 1 after
     * it moved down past it.
     */
    private int mScrollDirection;
    /**
     * Y of the last move that exceeded the slop; it is seeded on ACTION_DOWN in dispatchTouchEvent
     * so onTouchEvent has a baseline.
     */
    private int mLastY;
    private int mTouchSlop;
    private WaterfallViewFooter mFooter;
    /**
     * True from ACTION_DOWN until the drag turns vertical or the gesture ends; no move sets it
     * back to true.
     */
    private boolean mIsTouchMoveHorizon;
    private int mStartY;
    private int mStartX;
    private View mEndFooterView;
    /**
     * True while the load-more footer is detached; lets removeLoadMoreView and addLoadMoreView act
     * only from the opposite state.
     */
    private boolean mIsRemoveLoadMoreView;

    public WaterfallPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mScrollDirection = -1;
        this.mIsTouchMoveHorizon = false;
        this.mEndFooterView = null;
        this.mIsRemoveLoadMoreView = false;
        init(context, attrs);
    }

    public WaterfallPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScrollDirection = -1;
        this.mIsTouchMoveHorizon = false;
        this.mEndFooterView = null;
        this.mIsRemoveLoadMoreView = false;
        init(context, attrs);
    }

    public WaterfallPullRefreshListView(Context context) {
        super(context);
        this.mScrollDirection = -1;
        this.mIsTouchMoveHorizon = false;
        this.mEndFooterView = null;
        this.mIsRemoveLoadMoreView = false;
        init(context, null);
    }

    /**
     * Relies on mFooter created in init; restores the height that hideLoadingMore collapsed and
     * starts the spinner animation.
     */
    public void showLoadingMore() {
        this.mFooter.show();
        this.mFooter.rotateImage();
    }

    /**
     * Collapses the footer to zero height instead of removing it, so it keeps its place among the
     * footer views.
     */
    public void hideLoadingMore() {
        this.mFooter.hide();
    }

    /**
     * Detaches the load-more footer once. A non-null view is added as the end footer only if none
     * is present, and a null view leaves the list with neither footer.
     */
    public void removeLoadMoreView(View view) {
        if (this.mFooter != null && !this.mIsRemoveLoadMoreView) {
            removeFooterView(this.mFooter);
            this.mIsRemoveLoadMoreView = true;
            if (view != null && this.mEndFooterView == null) {
                addFooterView(view);
                this.mEndFooterView = view;
            }
        }
    }

    /**
     * Reverses removeLoadMoreView: any end footer is removed before the load-more footer is added
     * back.
     */
    public void addLoadMoreView() {
        if (this.mFooter != null && this.mIsRemoveLoadMoreView) {
            if (this.mEndFooterView != null) {
                removeFooterView(this.mEndFooterView);
                this.mEndFooterView = null;
            }
            addFooterView(this.mFooter);
            this.mIsRemoveLoadMoreView = false;
        }
    }

    protected void init(Context context, AttributeSet attrSet) {
        setVerticalFadingEdgeEnabled(false);

        if (attrSet != null) {
            TypedArray typedVal = context.obtainStyledAttributes(attrSet,
                    R.styleable.PullToRefreshView, 0, 0);
            typedVal.recycle();
        }

        // Created here so mFooter is non-null for the life of the view; the show, hide and swap
        // methods depend on it.
        this.mFooter = new WaterfallViewFooter(getContext());
        addFooterView(this.mFooter);

        ViewConfiguration conf = ViewConfiguration.get(getContext());
        this.mTouchSlop = conf.getScaledTouchSlop();
    }

    public int getListScrollDirection() {
        return this.mScrollDirection;
    }

    public boolean isTouchMoveHorizonTal() {
        return this.mIsTouchMoveHorizon;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Masking with 0xFF strips the pointer index, so secondary-pointer actions match none of
        // these cases and pass straight to super.
        switch ((action & 0xFF)) {
            case MotionEvent.ACTION_DOWN:
                this.mStartX = (int) ev.getX();
                this.mStartY = (int) ev.getY();
                // Seeding mLastY here, before super dispatches the event, gives the first move in
                // onTouchEvent a baseline at the down point.
                this.mLastY = this.mStartY;
                this.mIsTouchMoveHorizon = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mIsTouchMoveHorizon = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int left = 0;
                try {
                    left = (int) ev.getX() - this.mStartX;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int y = 0;
                try {
                    y = (int) ev.getY() - this.mStartY;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                int touchSlop = this.mTouchSlop;
                int absX = Math.abs(left);
                int absY = Math.abs(y);
                // Displacement is measured from the down point, not from the previous move.
                // Example with slop 8: down at (100,100) and a move to (110,130) give absX 10 and
                // absY 30, so the flag clears.
                if (absY > absX && absY > touchSlop) {
                    this.mIsTouchMoveHorizon = false;
                    break;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // 2 is MotionEvent.ACTION_MOVE; here it is compared against the unmasked action.
            case 2:
                int deltY = this.mLastY - ((int) ev.getY());
                // mLastY advances only once the slop is exceeded, so small moves add up. Example
                // with mLastY 500 and slop 8: Y 495 gives deltY 5, direction -1, and mLastY stays
                // 500; then Y 490 gives deltY 10, direction 0, and mLastY becomes 490.
                if (Math.abs(deltY) <= this.mTouchSlop) {
                    this.mScrollDirection = -1;
                    break;
                } else if (deltY > 0) {
                    this.mScrollDirection = 0;
                } else {
                    this.mScrollDirection = 1;
                }
                this.mLastY = (int) ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Footer row that inflates the footer layout and exposes its content view and rotating
     * progress image; height and margin changes go through the content view's layout params.
     */
    public class WaterfallViewFooter extends LinearLayout {
        private Context mContext;
        private View mContentView;
        private ImageView mProgressBar;
        private TextView mHintView;

        public WaterfallViewFooter(Context context) {
            super(context);
            this.initView(context);
        }

        public void rotateImage() {
            mProgressBar.clearAnimation();
            mProgressBar.setImageResource(R.drawable.loading_rotate_arrows);
            // The cast requires loading_rotate_arrows to resolve to an animation-list drawable;
            // any other drawable type throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) mProgressBar.getDrawable();
            animationDrawable.start();
        }

        private void initView(Context context) {
            this.mContext = context;
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.mContext).inflate(
                    R.layout.waterfall_refresh_footer, null);
            addView(moreView);
            moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            mContentView = moreView.findViewById(R.id.list_footer_content);
            mProgressBar = moreView.findViewById(R.id.list_footer_progressbar);
        }

        // The state: 0->normal, 1->release to refresh, 2->refreshing
        public void setState(int state) {
            this.mHintView.setVisibility(View.INVISIBLE);
            this.mProgressBar.setVisibility(View.INVISIBLE);
            this.mHintView.setVisibility(View.INVISIBLE);
            // Any state other than 1 or 2 takes the last branch, which shows the hint just as
            // state 1 does.
            if (state == 1) {
                this.mHintView.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                this.mProgressBar.setVisibility(View.VISIBLE);
            } else {
                this.mHintView.setVisibility(View.VISIBLE);
            }
        }

        public void setBottomMargin(int height) {
            // Negative heights are ignored, and the margin stays as it was.
            if (height >= 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mContentView
                        .getLayoutParams();
                lp.bottomMargin = height;
                this.mContentView.setLayoutParams(lp);
            }
        }

        public int getBottomMargin() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mContentView
                    .getLayoutParams();
            return lp.bottomMargin;
        }

        public void hide() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mContentView
                    .getLayoutParams();
            // Zero height keeps the view attached but takes no space; show restores WRAP_CONTENT.
            lp.height = 0;
            this.mContentView.setLayoutParams(lp);
        }

        public void show() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mContentView
                    .getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            this.mContentView.setVisibility(View.VISIBLE);
            this.mContentView.setLayoutParams(lp);
        }

        private void releaseResource() {
            if (mProgressBar != null) {
                mProgressBar.setAnimation(null);
            }
        }
    }

    public void releaseResource() {
        if (this.mFooter != null) {
            this.mFooter.releaseResource();
        }
    }
}
