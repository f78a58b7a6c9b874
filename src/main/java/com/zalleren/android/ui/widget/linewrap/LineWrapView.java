/*
 * Lays children out left to right and starts a new row when the next child would pass the right
 * edge. It then sets its own height to the total height of the rows. A LineWrapAdapter supplies
 * the children. setAdapter marks a refresh as pending, and the next layout pass starts a thread
 * that waits 50 ms and posts to a main-looper handler. That handler clears the flags and has the
 * adapter rebuild the children once more. A static flag shared by every instance can force the
 * same refresh on any instance with an adapter.
 */
package com.zalleren.android.ui.widget.linewrap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

public class LineWrapView extends RelativeLayout {
    private static final ILogger logger = LoggerFactory
            .getLogger("LineWrapView");

    private LineWrapAdapter mAdapter;

    /** 内容的总高度 */
    private int mContentHeight = 0;

    /** 每行的间距 */
    private int mDividerHeight = 0;

    /** 每个view的间距 */
    private int mDividerWidth = 0;

    /**
     * True while attached to a window and false after detachment. The handler drops refresh
     * messages when it is false.
     */
    private boolean isDetach = true;

    public LineWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        logger.d("onMeasure width:" + widthMeasureSpec + ",height:"
                + heightMeasureSpec);

        int count = this.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each child measures to its
            // own preferred size. onLayout then reads that size back.
            child.measure(0, 0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        logger.i("onLayout L:" + l + " T:" + t + " R:" + r + " B:" + b);

        /** 每行的view总长 */
        int lengthX = 0;
        /** 记录当前行数 */
        int line = 1;
        /** 当前行的顶部位置和行高 */
        int rowTop = 0;
        int rowHeight = 0;

        mContentHeight = 0;

        int count = this.getChildCount();

        for (int i = 0; i < count; i++) {

            /** 获得子View的引用 */
            View child = getChildAt(i);

            /** 获取子view的长度 */
            int width = child.getMeasuredWidth();

            /** 获取子view的高度 */
            int height = child.getMeasuredHeight();

            if (i != 0) {
                lengthX += getDividerWidth();
            }

            lengthX += width;

            // lengthX is local to this view while l and r are parent coordinates, so this compares
            // against the view's width. Example: l=0, r=300, divider width 10, three children 120
            // wide. The first ends at 120 and the second at 250. The third would end at 380, so it
            // wraps to 0..120, one row height plus the divider height lower.
            if ((lengthX + l) > r) {
                /** 换行了 */
                line++;
                lengthX = width;
                rowTop += rowHeight + getDividerHeight();
                rowHeight = 0;
            }

            // A row is as tall as its tallest child. Every child is placed at the row top, so
            // shorter children align to the top.
            rowHeight = Math.max(rowHeight, height);

            /** 更新高度 */
            mContentHeight = rowTop + rowHeight;

            logger.i("onLayout lengthX:" + lengthX + " lengthY:"
                            + mContentHeight + " width:" + width + " height:"
                            + height
            );

            /**
             * 对子view进行布局
             */
            child.layout(lengthX - width, rowTop, lengthX,
                    rowTop + height);
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = mContentHeight;
        // setLayoutParams requests another layout, so the view's height follows mContentHeight.
        // With no children the height becomes 0.
        this.setLayoutParams(lp);

        /** 开启刷新 */
        if (mAdapter != null && (mRefreshPending || isAddChildType())) {
            // The rebuild triggers layout again, but the handler clears both flags first. The
            // chain therefore stops after one refresh unless the static flag is set again.
            new Thread(new RefreshThread()).start();
        }
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * Static, so it is shared by every LineWrapView. Whichever instance's handler runs first
     * clears it for all of them.
     */
    private static boolean mAddChildType = false;

    /** 本实例在setAdapter后等待的刷新 */
    private boolean mRefreshPending = false;

    static final boolean isAddChildType() {
        return mAddChildType;
    }

    /**
     * 是否强行刷新LineWrapView
     *
     * @param addChildType
     */
    public static void setAddChildType(boolean addChildType) {
        mAddChildType = addChildType;
    }

    private final class RefreshThread implements Runnable {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                // The finally block still runs after this return, so the message is posted even
                // when the sleep is interrupted.
                return;
            } finally {
                bundle.putBoolean("getRefreshThreadHandler", true);
                sendMessage(mHandler, bundle);
            }

        }
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        mDividerWidth = dividerWidth;
    }

    public void setAdapter(LineWrapAdapter adapter) {
        mAdapter = adapter;

        mRefreshPending = true;
        setAddChildType(true);

        adapter.notifyCustomListView(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    private final void sendMessage(Handler handler, Bundle bundle) {
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!isDetach) {
                return;
            }

            try {
                Bundle bundle = msg.getData();
                if (bundle.containsKey("getRefreshThreadHandler")) {

                    setAddChildType(false);
                    mRefreshPending = false;

                    mAdapter.notifyCustomListView(LineWrapView.this);
                }
            } catch (Exception e) {
                logger.w("" + e);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {

        isDetach = true;

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        isDetach = false;

        super.onDetachedFromWindow();
    }
}
