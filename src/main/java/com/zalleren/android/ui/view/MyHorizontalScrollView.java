/*
 * Turns a horizontal scroll view into a two-position slider that snaps to offset 0 or half the
 * screen width, and tells a listener which side it landed on. onInterceptTouchEvent records where
 * a press starts and takes over the gesture after more than 30 pixels of horizontal travel.
 * onTouchEvent then scrolls by each move's delta and adds it to totalMove, and on release picks
 * the snap point from the drag's direction and size. The screen width is read in onFinishInflate.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.zalleren.android.util.AppUtil;

public class MyHorizontalScrollView extends HorizontalScrollView {
	Context mContext;
	int screnWidth = 0; // 屏幕宽度
	float lastmovex = 0; // 保存 上一次move事件发生时的 x坐标，用于计算x方向移动的距离
	float totalMove = 0; // 一次完整的动作中 x方向总共移动的距离
	float lastx = 0; // 保存 第一次x坐标位置 ,在截击点击事件的时候用到

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) { // 不显示边缘
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float currentX = ev.getX();
		float currentY = ev.getY();

		switch (action) // x , y 其实是在view坐标系中的位置
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: // 滚动效果
			float deltx = currentX - lastmovex; // 正数表示从左到右，否则表示 从右到左
			totalMove += deltx;
			this.scrollBy((int) (-deltx), 0);
			lastmovex = currentX;
			break;
		case MotionEvent.ACTION_UP: // 自适应停靠
			if (totalMove < 0) // 从右向左移动
			{
				// Example, with a width of 1080: a leftward drag of -300 passes the 270 threshold,
				// so the view snaps to 540 and reports true, while -200 snaps back to 0 and
				// reports false.
				if (Math.abs(totalMove) > screnWidth / 4)// 移动距离超过左侧menu宽度的二分之一
				{
					smoothScrollTo(screnWidth / 2, 0); // 停靠到最左边
					notifyMenuScroll(true);
				} else { // 移动距离没超过左侧menu宽度的二分之一 ，回到最开始的位置，也就是停靠到最右边
					smoothScrollTo(0, 0);
					notifyMenuScroll(false);
				}
			} else
			// 从左向右移动
			{
				// A rightward drag works the other way. +300 snaps to 0, and +200 or a zero total
				// snaps to half width and reports true.
				if (Math.abs(totalMove) > screnWidth / 4) { // 回到最开始的位置，也就是停靠到最右边
					smoothScrollTo(0, 0);
					notifyMenuScroll(false);
				} else // 停靠到最左边
				{
					smoothScrollTo(screnWidth / 2, 0);
					notifyMenuScroll(true);
				}
			}
			break;
		}

		return false; // 终止事件上报 , 让外层的 listview 也会生效
	}
	private onMenuScrollListener menuScrollListener = null;

	/**
	 * The listener is optional. true means the view was sent to half width, false means it went
	 * back to 0.
	 */
	private void notifyMenuScroll(boolean isOut){
		if(menuScrollListener!=null){
			menuScrollListener.onMenuScroll(isOut);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float currentX = ev.getX();
		float currentY = ev.getY();

		switch (action) // x , y 其实是在view坐标系中的位置
		{
		case MotionEvent.ACTION_DOWN:
			lastx = currentX;
			break;
		case MotionEvent.ACTION_MOVE: // 返回 true 表示 可以触发 本view的 move系列动作，系统会分发到本view的
										// onTouch里处理
			int deltx = (int) (currentX - lastx);
			// Small moves under 30 pixels are left for children. Past that, the drag distance so
			// far seeds totalMove and lastmovex, so onTouchEvent's deltas start from here.
			if (Math.abs(deltx) > 30) {
				totalMove = deltx; // 总值不清空，那每次，同一个view中，每次点击开始的移动事件，x都是负相对于最开始的x
				lastmovex = currentX;
				return true;
			}
			break;
		}

		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!this.isInEditMode()) {
			// Set only when inflated from layout and not in the editor. Otherwise it stays 0, both
			// snap targets become 0 and the threshold drops to 0.
			screnWidth = AppUtil.getScreenWidth(); // 硬写 注意
		}
	}

	public void setMenuScrollListener(onMenuScrollListener l){
		menuScrollListener = l;
	}
	/**
	 * Gets the final position after each snapping release.
	 */
	public static interface onMenuScrollListener{
		void onMenuScroll(boolean open);
	}

}
