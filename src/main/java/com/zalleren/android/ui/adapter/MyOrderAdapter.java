/*
 * Binds a list of Order objects to rows of the listitem_my_order_new layout, reusing each inflated
 * row through a MyOrderHolder kept in the row's tag. getView fills a row from one Order and
 * decides, per order, which action buttons and whether the group-buying header appear. The delete,
 * edit and checkout buttons carry the row position as their tag and forward clicks to the listener
 * given to the three-argument constructor, so the caller maps that position back through getItem.
 * Row taps (onItemClick) and the add-ticket button both open MyOrderDetailWebViewActivity at an
 * order-detail URL built from the saved language preference, while the group-buying header opens
 * GroupBuyingDetailActivity. Both detail paths cast the Context to Activity, so the adapter must
 * be built with an Activity.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.model.Order.OrderItem;
import com.zalleren.android.ui.activity.GroupBuyingDetailActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.MyOrderDetailWebViewActivity;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final LayoutInflater mLayoutInflater;
	private ArrayList<Order> mListMyOrders;
	private GlideImageLoader mImageLoader;
	private Context mContext;

	private View.OnClickListener mActionOnClickListener;
	/**
	 * Reads the Order set as this button's tag in getView and builds the URL as host + "/" +
	 * language + "/order/", then appends "<unique_preorder_id>/preorder" when that id is non-empty
	 * and not "-1", or else order_id. For example, language "en", preorder id "-1" and order_id
	 * "55" give host/en/order/55; if neither id is usable the URL ends at "/order/".
	 */
	private View.OnClickListener mAddTicketOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Order order = (Order) v.getTag();
			if (order != null) {
				Intent intent =  new Intent(mContext,MyOrderDetailWebViewActivity.class);
				String language = FileUtil.loadString("pref_language");

				String orderDetailUrl = MatchInterfaceFactory.getMatchInterface().getJupiterHost()+"/"+language+"/order/";
				if (!TextUtils.isEmpty(order.unique_preorder_id) && !"-1".equals(order.unique_preorder_id)){
					orderDetailUrl += order.unique_preorder_id + "/preorder";
				} else if (!TextUtils.isEmpty(order.order_id)){
					orderDetailUrl += order.order_id;
				}

				intent.putExtra("url",orderDetailUrl);
				intent.putExtra("title",mContext.getString(R.string.STR_ORDER_DETAIL));
				// The transition override comes after startActivity so it applies to this launch.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
		}
	};

	/**
	 * Opens the group-buy page of the first group-buying item of the Order stored as the header's
	 * tag.
	 */
	private View.OnClickListener mGroupBuyingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Order order = (Order) v.getTag();
			// The null checks sit in the loop condition, so a missing Order or item list runs zero
			// iterations. The first item whose groupbuying_status differs from -1 is launched, and
			// the break stops the loop, so at most one activity starts per tap.
			for (int i = 0; order != null && order.order_items != null && i < order.order_items.size(); i++) {
				OrderItem item = order.order_items.get(i);
				if (item.groupbuying_status != -1) {
					Intent intent = new Intent(mContext, GroupBuyingDetailActivity.class);
					intent.putExtra("product_id", item.item_id);
					intent.putExtra("groupbuying_id", item.groupbuying_id);
					intent.putExtra("status", item.groupbuying_status);
					intent.putExtra("groupbuy_code", item.group_buy_code);
					intent.putExtra("currency", item.currency);
					intent.putExtra("price", item.sale_price);
					mContext.startActivity(intent);
					break;
				}
			}
		}
	};

	/**
	 * With no action listener, getView hides the whole action panel on every row.
	 */
	public MyOrderAdapter(Context context, ArrayList<Order> listMyOrders) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mListMyOrders = listMyOrders;
		this.mContext = context;
		mImageLoader = new GlideImageLoader(context, R.drawable.product_default_bg);
		mActionOnClickListener = null;
	}

	/**
	 * The given listener receives clicks from the delete, edit and checkout buttons; each of those
	 * buttons is tagged with the Integer row position, not the Order.
	 */
	public MyOrderAdapter(Context context, ArrayList<Order> listMyOrders, View.OnClickListener actionOnClickListener) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mListMyOrders = listMyOrders;
		this.mContext = context;
		mImageLoader = new GlideImageLoader(context, R.drawable.product_default_bg);
		mActionOnClickListener = actionOnClickListener;
	}

	@Override
	public int getCount() {
		// The constructor stores the caller's list without copying it, so it must be non-null, and
		// the caller must call notifyDataSetChanged after changing it.
		return this.mListMyOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListMyOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderHolder holder;

		// A fresh row inflates the layout and caches its subviews in the holder once; a recycled
		// row reads the holder back from its tag and skips those lookups.
		if (convertView == null) {
			holder = new MyOrderHolder();

			convertView = this.mLayoutInflater.inflate(R.layout.listitem_my_order_new, null);
			holder.mImageView1 = convertView.findViewById(R.id.listitem_my_order_new_imageview_1);
			holder.mImageView2 = convertView.findViewById(R.id.listitem_my_order_new_imageview_2);
			holder.mImageView3 = convertView.findViewById(R.id.listitem_my_order_new_imageview_3);
			holder.mImageView4 = convertView.findViewById(R.id.listitem_my_order_new_imageview_4);

			holder.mDivider = convertView.findViewById(R.id.layout_divider);
			holder.mTextviewOrderNO = convertView.findViewById(R.id.listitem_my_order_new_textview_order_number);
			holder.mTextViewPrice = convertView.findViewById(R.id.listitem_my_order_new_textview_order_price);
			holder.mOrderNum = convertView.findViewById(R.id.listitem_my_order_new_textview_order_num);
			holder.mOrderCreateTime = convertView.findViewById(R.id.listitem_my_order_new_textview_create_time);
			holder.mImgLayoutView = convertView.findViewById(R.id.listitem_my_order_new_layout_imageview);
			holder.mOrderItems = convertView.findViewById(R.id.layout_orderItem);
			holder.mOrderTitle = convertView.findViewById(R.id.txt_item_title);
			holder.mOrderStatus = convertView.findViewById(R.id.txt_orderStatus);

			holder.mAddTicket = convertView.findViewById(R.id.order_my_add_ticket);
			holder.mActionLayout = convertView.findViewById(R.id.layout_action);
			holder.mDeleteOrder = convertView.findViewById(R.id.btn_deleteOrder);
			holder.mEditOrder = convertView.findViewById(R.id.btn_editOrder);
			holder.mCheckout = convertView.findViewById(R.id.btn_checkout);
			holder.mGroupBuyingHeader = convertView.findViewById(R.id.group_buying_header);
			holder.mGroupBuyingWarning = convertView.findViewById(R.id.group_buying_warning);
			holder.mGroupBuyingStatus = convertView.findViewById(R.id.group_buying_status);
			holder.mGroupBuyingTextLl = convertView.findViewById(R.id.group_buying_text_ll);
			holder.mGroupBuyingCount = convertView.findViewById(R.id.group_buying_count);
			holder.mGroupBuyingText = convertView.findViewById(R.id.group_buying_text);
			holder.mGroupBuyingIcon = convertView.findViewById(R.id.group_buying_icon);

			convertView.setTag(holder);
		} else {
			holder = (MyOrderHolder) convertView.getTag();
		}
		Order order = mListMyOrders.get(position);
		if (order != null) {
			// Resets the first image to the placeholder before any load, so a recycled row whose
			// new order has no items or no URL does not keep the previous order's thumbnail.
			holder.mImageView1.setImageResource(R.drawable.product_default_bg);
			if (order.order_items != null && order.order_items.size() > 0){
				// Only the item at index 0 is shown: imageCount stays 0, so getImageView returns
				// mImageView1.
				int imageCount = 0;
				OrderItem orderItem = order.order_items.get(imageCount);
				if (!TextUtils.isEmpty(orderItem.thumbnail_img_url)){
					ImageView imageView = getImageView(holder,imageCount);

					if (imageView != null){
						mImageLoader.loadImage(orderItem.thumbnail_img_url, imageView);
					}
				}
			}

			// The divider is hidden on the top row only.
			if (position == 0){
				holder.mDivider.setVisibility(View.GONE);
			} else {
				holder.mDivider.setVisibility(View.VISIBLE);
			}

			// A positive group_count shows the header, tagged with the Order so
			// mGroupBuyingOnClickListener can find it; otherwise both the header and its warning
			// are hidden, so a recycled row does not keep them.
			if (order.group_count > 0){
				holder.mGroupBuyingHeader.setVisibility(View.VISIBLE);
				holder.mGroupBuyingHeader.setTag(order);
				holder.mGroupBuyingHeader.setOnClickListener(mGroupBuyingOnClickListener);
				if (!TextUtils.isEmpty(order.group_buying_order_status)){
					holder.mGroupBuyingStatus.setVisibility(View.VISIBLE);
					holder.mGroupBuyingStatus.setText(order.group_buying_order_status);
				} else {
					holder.mGroupBuyingStatus.setVisibility(View.GONE);
				}
				holder.mGroupBuyingIcon.setBackgroundResource(R.drawable.icon_group_buying);
				// Only the status code GROUPBUYING_EXPIRED turns the status text red and shows the
				// warning; any other code, or none, gives gray text and no warning.
				if (!TextUtils.isEmpty(order.group_buying_order_status_code) && "GROUPBUYING_EXPIRED".equals(order.group_buying_order_status_code)){
					holder.mGroupBuyingStatus.setTextColor(mContext.getResources().getColor(R.color.groupbuying_red));
					holder.mGroupBuyingWarning.setVisibility(View.VISIBLE);
				} else {
					holder.mGroupBuyingStatus.setTextColor(mContext.getResources().getColor(R.color.groupbuying_gray_text));
					holder.mGroupBuyingWarning.setVisibility(View.GONE);
				}
			} else {
				holder.mGroupBuyingWarning.setVisibility(View.GONE);
				holder.mGroupBuyingHeader.setVisibility(View.GONE);
			}

			if (order.order_items != null && order.order_items.size() > 0){
				holder.mOrderTitle.setText(order.order_items.get(0).item_name);
			} else {
				holder.mOrderTitle.setText("");
			}

			// These title views are not cached in the holder, so they are looked up on every bind.
			TextView order_num = convertView.findViewById(R.id.listitem_my_order_new_textview_order_number_title);
			order_num.setText(mContext.getString(R.string.STR_ORDER_NUM) + ": ");
			// A display value equal to "-1", ignoring case, is shown as "--". display_order_id and
			// display_order_total must be non-null because compareToIgnoreCase is called on them.
			holder.mTextviewOrderNO.setText(order.display_order_id.compareToIgnoreCase("-1") == 0 ? "--" : order.display_order_id);
			holder.mTextViewPrice.setText(order.display_order_total.compareToIgnoreCase("-1") == 0 ? "--" : order.display_order_total);

			TextView order_date = convertView.findViewById(R.id.listitem_my_order_new_textview_create_time_title);
			order_date.setText(mContext.getString(R.string.STR_ORDER_DATE) + ": ");
			holder.mOrderCreateTime.setText(order.display_order_date);
			// Button visibility is worked out only when an action listener exists. The add-ticket
			// button is hidden when display_order_id is "--" or current_order_status_id is 12;
			// otherwise it is tagged with the Order itself, unlike the other buttons.
			if (mActionOnClickListener != null) {
				//update add ticket btn show.
				if (((order.display_order_id.compareToIgnoreCase("--") == 0)) || order.current_order_status_id == 12) {
					holder.mAddTicket.setVisibility(View.GONE);
				} else {
					holder.mAddTicket.setVisibility(View.VISIBLE);

					holder.mAddTicket.setTag(order);
					holder.mAddTicket.setOnClickListener(mAddTicketOnClickListener);
				}
				// Read here for the text-size choice at the end of this block.
				String lang = FileUtil.loadString("pref_language");
				//delete
				if (order.current_order_status_id == -1 || order.current_order_status_id == 1 || order.current_order_status_id ==0) {
					// Delete shows only for status ids -1, 0 and 1.
					holder.mDeleteOrder.setVisibility(View.VISIBLE);
					holder.mDeleteOrder.setTag(position);
					holder.mDeleteOrder.setOnClickListener(mActionOnClickListener);
				} else {
					holder.mDeleteOrder.setVisibility(View.GONE);
				}

				//edit
				if (order.allow_edit){
					holder.mEditOrder.setVisibility(View.VISIBLE);
					holder.mEditOrder.setTag(position);
					holder.mEditOrder.setOnClickListener(mActionOnClickListener);
				} else {
					holder.mEditOrder.setVisibility(View.GONE);
				}

				//checkout & re-pay
				if (order.allow_complete_checkout || order.allow_complete_payment){
					// Either flag is enough, and both actions share this one button.
					holder.mCheckout.setVisibility(View.VISIBLE);
					holder.mCheckout.setTag(position);
					holder.mCheckout.setOnClickListener(mActionOnClickListener);
				}else {
					holder.mCheckout.setVisibility(View.GONE);
				}


				//hide action panel
				if ((order.current_order_status_id != 12) && ( mContext instanceof MyOrderActitity)) {
					// The panel shows only when the status id is not 12 and the host is a
					// MyOrderActitity; otherwise the buttons configured above stay hidden inside
					// it.
					holder.mActionLayout.setVisibility(View.VISIBLE);
				} else {
					holder.mActionLayout.setVisibility(View.GONE);
				}
				// Languages accepted by isBigTextSize give all four buttons size 12, and every
				// other language gives 9; the one-argument setTextSize uses scaled-pixel units.
				if(isBigTextSize(lang)){
					holder.mAddTicket.setTextSize(12);
					holder.mDeleteOrder.setTextSize(12);
					holder.mEditOrder.setTextSize(12);
					holder.mCheckout.setTextSize(12);
				}else{
					holder.mAddTicket.setTextSize(9);
					holder.mDeleteOrder.setTextSize(9);
					holder.mEditOrder.setTextSize(9);
					holder.mCheckout.setTextSize(9);
				}
			} else {
				holder.mActionLayout.setVisibility(View.GONE);
			}
			String itemUintStr = "";
			// Only a count above one picks the plural unit; zero and one both use the singular
			// string, so a count of 0 shows "0" followed by the singular unit.
			if (order.order_items_count > 1){
				itemUintStr = mContext.getString(R.string.STR_ITEM_UNIT_MULTIPLE);
			} else {
				itemUintStr = mContext.getString(R.string.STR_ITEM_UNIT_SINGLE);
			}
			holder.mOrderNum.setText(order.order_items_count + " " + itemUintStr);

			if (order.order_latest_status != null &&
					order.order_latest_status.size() > 0){
				// Only the first entry of order_latest_status is shown.
				holder.mOrderStatus.setText(order.order_latest_status.get(0));
			} else {
				holder.mOrderStatus.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Returns true only for the nine listed codes. lang must be non-null, since a switch on a null
	 * String throws NullPointerException.
	 */
	public boolean isBigTextSize(String lang){
		boolean result = false;
		switch (lang){
			case "en":
			case "cz":
			case "ko":
			case "es":
			case "ja":
			case "no":
			case "da":
			case "fi":
			case "tr":
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return  result;
	}


	/**
	 * Maps index 0, 1 and 2 to the first three image views; any other index returns null, which
	 * getView checks before loading.
	 */
	private ImageView getImageView(MyOrderHolder holder,int imageCount) {
		ImageView imageView = null;
		switch(imageCount){
			case 0:
				imageView = holder.mImageView1;
				break;
			case 1:
				imageView = holder.mImageView2;
				break;
			case 2:
				imageView = holder.mImageView3;
				break;
		}
		return imageView;
	}

	/**
	 * Subviews of one inflated row, found once so getView can rebind a recycled row without
	 * repeated lookups.
	 */
	static final class MyOrderHolder {
		public ImageView mImageView1;
		public ImageView mImageView2;
		public ImageView mImageView3;
		public ImageView mImageView4;
		public TextView mTextviewOrderNO;
		public TextView mTextViewPrice;
		public TextView mOrderNum;
		public TextView mOrderCreateTime;
		public TextView mAddTicket;
		public View mImgLayoutView;
		public ViewGroup mOrderItems;
		public TextView mOrderTitle;
		public TextView mOrderStatus;
		public LinearLayout mDivider;
		public LinearLayout mActionLayout;
		public TextView mEditOrder;
		public TextView mDeleteOrder;
		public TextView mCheckout;
		public RelativeLayout mGroupBuyingHeader;
		public RelativeLayout mGroupBuyingWarning;
		public TextView mGroupBuyingStatus;
		public LinearLayout mGroupBuyingTextLl;
		public TextView mGroupBuyingCount;
		public TextView mGroupBuyingText;
		public TextView mGroupBuyingIcon;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The Order is read through the parent's adapter, so pos still resolves correctly if the
		// list view wraps this adapter, for example to add header views. The URL and launch then
		// match the add-ticket listener.
		Order order = (Order) parent.getAdapter().getItem(pos);
		if (order != null) {
			Intent intent =  new Intent(mContext,MyOrderDetailWebViewActivity.class);
			String language = FileUtil.loadString("pref_language");

			String orderDetailUrl = MatchInterfaceFactory.getMatchInterface().getJupiterHost()+"/"+language+"/order/";
			if (!TextUtils.isEmpty(order.unique_preorder_id) && !"-1".equals(order.unique_preorder_id)){
				orderDetailUrl += order.unique_preorder_id + "/preorder";
			} else if (!TextUtils.isEmpty(order.order_id)){
				orderDetailUrl += order.order_id;
			}

			intent.putExtra("url",orderDetailUrl);
			intent.putExtra("title",mContext.getString(R.string.STR_ORDER_DETAIL));
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}
}
