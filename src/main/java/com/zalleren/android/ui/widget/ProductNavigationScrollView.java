/*
 * Extends the tab strip for product sorting. Items show price-red or gray text, and the item whose
 * text matches the sort_price string gets an arrow drawable for ascending or descending price.
 * Tapping the selected price item flips the direction and notifies the listener again, while
 * tapping any other selected item does nothing.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;

public class ProductNavigationScrollView extends HomeTopNavigationScrollView {

	/**
	 * Price sort direction. It is kept across selection changes and flipped only by tapping the
	 * price item while it is selected.
	 */
	public boolean isPriceUp = true;

	public ProductNavigationScrollView(Context context) {
		super(context);
	}

	public ProductNavigationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void updateItemsStatus() {
		int count = mItemLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			View childView = mItemLayout.getChildAt(i);
			TextView txt = childView.findViewById(R.id.product_navigation_item_text);
			if (txt != null) {
				if (i == mSelectedItemIndex) {
					txt.setTextColor(getResources().getColor(R.color.price_red));
				} else {
					txt.setTextColor(getResources().getColor(R.color.text_gray));

				}
			}
			// The price item is found by its text, compared without case against the sort_price
			// string. When not selected it shows the neutral icon.
			if (txt != null && txt.getText().toString().equalsIgnoreCase(getResources().getString(R.string.sort_price))) {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_price);
				if (i == mSelectedItemIndex) {
					if (isPriceUp) {
						drawable = getResources().getDrawable(R.drawable.ic_sort_price_up);
					} else {
						drawable = getResources().getDrawable(R.drawable.ic_sort_price_down);
					}
				}
				// Bounds are set here because setCompoundDrawables draws with the drawable's
				// existing bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				txt.setCompoundDrawables(null, null, drawable, null);
				txt.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.spacing_small));
			} else if (txt != null) {
				txt.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// As in the parent class, the view id serves as the item index.
		int id = view.getId();

		if (mSelectedItemIndex == id) {
			TextView txt = view.findViewById(R.id.product_navigation_item_text);
			if (txt != null && txt.getText().toString().equalsIgnoreCase(getResources().getString(R.string.sort_price))) {
				isPriceUp = isPriceUp ? false : true;
			} else {
				return;
			}
		} else {
			animateToTab(id, id > mSelectedItemIndex ? true : false);
			mSelectedItemIndex = id;
		}
		updateItemsStatus();
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClickListener(this, view);
		}
	}

	/**
	 * Returns the selection to the first item and restyles; the price direction and the scroll
	 * position are unchanged.
	 */
	public void init() {
		mSelectedItemIndex = 0;
		updateItemsStatus();
	}
}
