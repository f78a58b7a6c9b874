/*
 * Turns a list of checkout cards into a list of card images and marks one chosen position. getView
 * builds each drawable name from the card's code. It shows that drawable with an overlay image, or
 * hides both images when no drawable is found. setPos chooses which position gets the selection
 * overlay, and the caller must refresh the list for the change to appear.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalleren.android.R;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CheckOutCardListAdapter extends BaseAdapter {

	private ArrayList<Card> mCardList;
	private LayoutInflater mInflater;
	/**
	 * Position that gets the selection overlay. At -1 no row can match, so nothing is highlighted
	 * until setPos is called.
	 */
	private int mSelectPos = -1;

	public CheckOutCardListAdapter(Context context, ArrayList<Card> cardList, AdapterView.OnItemClickListener onItemClickListener) {
		mInflater = LayoutInflater.from(context);
		this.mCardList = cardList;
	}
	
	/**
	 * Only stores the position and does not notify the list, so the caller has to trigger the
	 * redraw.
	 */
	public void setPos(int posAdapter) {
		mSelectPos = posAdapter;		
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mCardList != null ? mCardList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCardList != null ? mCardList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps both image views of an inflated row in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private class Holder {
		ImageView cardImage ;
		ImageView maskImage ;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_checkout_card, null) ;
			holder.cardImage = convertView.findViewById(R.id.adapter_checkout_card_img);
            holder.maskImage = convertView.findViewById(R.id.adapter_checkout_card_img_mask);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Locale.ROOT keeps the lowercasing the same whatever the device language is, so a code
		// "VISA" looks up "cs_visa".
		int resId = AppUtil.getResId("cs_" + mCardList.get(position).card_code.toLowerCase(Locale.ROOT));
		if (resId>0) {
		    holder.cardImage.setVisibility(View.VISIBLE);
		    holder.maskImage.setVisibility(View.VISIBLE);
		    holder.cardImage.setBackgroundResource(resId);
			if (mSelectPos == position) {
                holder.maskImage.setImageResource(R.drawable.card_select_icon);
            } else {
                // A recycled row may still show the selection icon, so each unselected row gets
                // the transparent color set explicitly.
                holder.maskImage.setImageResource(R.color.transcolor);
            }
		} else {
		    holder.cardImage.setVisibility(View.GONE);
		    holder.maskImage.setVisibility(View.GONE);
		}
		return convertView;
	}

}
