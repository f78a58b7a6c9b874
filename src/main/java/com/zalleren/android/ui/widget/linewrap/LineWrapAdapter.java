/*
 * Supplies child views to a LineWrapView and routes their clicks, much like a list adapter;
 * subclasses override getCount, getItem and getView. notifyCustomListView stores the target view
 * and empties it. It then adds getView(i) at index i for each position, so child order matches
 * positions. Finally it reapplies the stored item-click listener, which tags each child with its
 * index.
 */
package com.zalleren.android.ui.widget.linewrap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class LineWrapAdapter {

	
	protected LineWrapView mLineWrapView = null;
	
	protected AdapterView.OnItemClickListener mListener;
	/**
	 * 得到item的总数
	 * @return
	 */
	public int getCount(){
		return 0;
	}
	
	/**
	 * 得到item
	 * @return
	 */
	public Object getItem(int position){
		return null;
	}
	
	/**
	 * adapter需重写
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		return null;
	}
	
	
	private View mView;
	private ViewGroup mViewGroup;
	/**
	 * 得到所有的view
	 */
	private final void getAllView(){
		
		/**清空所有父项*/
		mLineWrapView.removeAllViews();
	    for(int i = 0; i < getCount(); i++){
	    	
	    	/**得到当前子项view*/
	    	View viewItem = getView(i, mView, mViewGroup);
	    	
	    	/**添加子项到父项里面*/
	    	mLineWrapView.addView(viewItem, i);
	    }
	}
	
	
	/**
	 * 设置获取所有view
	 * @param list
	 */
	public void notifyCustomListView(LineWrapView list){
		this.mLineWrapView = list;
		
		/**清空所有父项*/
		mLineWrapView.removeAllViews();
		
		/**得到所有子view*/
		getAllView();
		
		
		setOnItemClickListener(mListener);
	}
	
	/**
	 * 为LineWrap每个子item设置单击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mListener != null){
				// The tag set in setOnItemClickListener is the position. The parent argument is
				// null and the id argument is getCount().
				mListener.onItemClick(null, v, (Integer)v.getTag(), getCount());
			}
		}
	};
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListener = listener;
		
		// This loop reads mLineWrapView, so notifyCustomListView must run first. Children added
		// later get no tag or listener until this runs again.
		for(int i=0; i<mLineWrapView.getChildCount(); i++){
			View view = mLineWrapView.getChildAt(i);
			view.setTag(i);
			view.setOnClickListener(mOnClickListener);
		}
	}
}
