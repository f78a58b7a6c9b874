/*
 * Shows the user's shipping addresses in a list. Tapping a row returns that address to the calling
 * screen, and the add and detail buttons open AddressActivity to create or edit an address.
 * loadData shows the loading view and issues an AddressesRequest. onSuccess hides the loading view
 * and posts the result to mHandler, with the request type's ordinal as the message code.
 * handleMessage turns that ordinal back into a RequestType and replaces the adapter's rows. When
 * the editor returns RESULT_OK under request code 1 or 2, the list reloads from page 1.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Address;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.AddressesRequest;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

public class ShipAddressListActivity extends SwipeBackBaseActivity implements View.OnClickListener
, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

	private TextView mTitle = null;

	/**
	 * Page number sent with every address request; this class only ever sets it to 1.
	 */
	private int mCurrentPageNo = 1;

	private ListView mListViewShip;
	private AddressAdapter mShipAddressAdapter;

	private LoadingInfoView mLoadingInfoView = null;

	/**
	 * Created by initHandler; onSuccess hands request results to it as messages.
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);

		mTitle = this.findViewById(R.id.title);
		mTitle.setText(mResources.getString(R.string.shipping_address_tips));

		this.findViewById(R.id.back).setOnClickListener(mBackListener1);

		TextView mRight = findViewById(R.id.right);
		mRight.setText(mResources.getString(R.string.add));
		mRight.setOnClickListener(this);

		initViews();
		// The plain address type is the only request type that handleMessage copies into the list.
		loadData(false);
		initHandler();
	}

	private void initViews() {
		mListViewShip = findViewById(R.id.recipient_list);
		// Rows are shown without a divider line between them.
		mListViewShip.setDivider(null);

		mListViewShip.setOnItemClickListener(this);

		mShipAddressAdapter = new AddressAdapter(this);
		mListViewShip.setAdapter(mShipAddressAdapter);
		mListViewShip.setOnItemClickListener(this);

		mLoadingInfoView = findViewById(R.id.loading_view);
		mLoadingInfoView.setRefreshListener(this);
	}

	/**
	 * Replaces the rows rather than appending. clearData does not notify the list, so the
	 * notifyDataSetChanged in addData produces one redraw with the new contents.
	 */
	private void updateShipAddress(Object result) {
		mShipAddressAdapter.clearData();
		mShipAddressAdapter.addData(result);
	}

	private void loadData(boolean bFormatAddress) {
		if (null != mLoadingInfoView) {
			mLoadingInfoView.setVisibility(View.VISIBLE);

			mLoadingInfoView.showLoading();
		}

		loadShipAddress(bFormatAddress);
	}

	/**
	 * true selects the formatted-address request type and false the plain one; the request is sent
	 * with the current page number and 200.
	 */
	private void loadShipAddress(boolean bFormatAddress) {
		RequestType requestType;
		if (bFormatAddress) {
			requestType = RequestType.TYPE_USER_SHIP_FORMAT_ADDRESSES_GET;
		} else {
			requestType = RequestType.TYPE_USER_SHIP_ADDRESSES_GET;
		}
		AddressesRequest request = new AddressesRequest(requestType, this);
		request.get(mCurrentPageNo, 200);
	}

	/**
	 * Backs the list with an ArrayList of Address and reuses row views through the AddressHolder
	 * stored in each row's tag.
	 */
	class AddressAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Address> mArrayListAddress = new ArrayList<Address>();

		AddressAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mArrayListAddress.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayListAddress.get(position);
		}

		/**
		 * Returns the adapter's own list, which onItemClick indexes by the tapped position.
		 */
		public ArrayList<Address> getArrayListAddress() {
			return mArrayListAddress;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AddressHolder holder;
			// Inflation and view lookups happen only for new rows; recycled rows get their cached
			// holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_address, null);
				holder = new AddressHolder();
				holder.mTextViewName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.mTextViewAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.mTextViewZone = (TextView) convertView
						.findViewById(R.id.tv_zone);
				holder.mTextViewPhone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.mImageViewDetail = (TextView) convertView
						.findViewById(R.id.iv_detail);
				convertView.setTag(holder);
			} else {
				holder = (AddressHolder) convertView.getTag();
			}
			Address item = mArrayListAddress.get(position);
			if (null == item) {
				convertView = null;
			} else {
				holder.mTextViewName.setText(getName(item));
				holder.mTextViewAddress.setText(getDetailAddress(item));
				holder.mTextViewZone.setText(getZone(item));
				holder.mTextViewPhone.setText(getPhone(item));

				// The detail button opens the editor in edit mode for this row's address, reading
				// the address at click time. Request code 2 makes onActivityResult reload the list
				// on RESULT_OK.
				holder.mImageViewDetail
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Address address = mArrayListAddress.get(position);
								Intent intent = new Intent(
										ShipAddressListActivity.this,
										AddressActivity.class);
								intent.putExtra("type", "TYPE_USER_CENTER");
								intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
								intent.putExtra("AddressType", "ship");
								intent.putExtra("EditAddress", address);
								startActivityForResult(intent, 2);
								overridePendingTransition(
										R.anim.slide_right_in,
										R.anim.slide_right_out);
							}
						});
			}
			return convertView;
		}

		/**
		 * The argument must be an ArrayList of Address, or the cast throws ClassCastException.
		 * Rows are appended, then the list is told to redraw.
		 */
		public void addData(Object object) {
			@SuppressWarnings("unchecked")
			ArrayList<Address> data = (ArrayList<Address>) object;
			mArrayListAddress.addAll(data);
			notifyDataSetChanged();
		}

		public void clearData() {
			if (null != mArrayListAddress) {
				mArrayListAddress.clear();
			}
		}
	}

	private String getName(Address address) {
		return address.firstname + " " + address.lastname;
	}

	/**
	 * The extra line is joined with a comma only when it is non-empty, e.g. "12 Main St" and "Apt
	 * 4" give "12 Main St,Apt 4".
	 */
	private String getDetailAddress(Address address) {
		String strDetail = address.address;
		if (!TextUtils.isEmpty(address.address_extra)) {
			strDetail += "," + address.address_extra;
		}

		return strDetail;
	}

	/**
	 * Uses the zone name if present, else the state. It then adds ",country" and "#type:code" when
	 * those exist, e.g. zone "Ontario", country "Canada", tax type "GST" and code "123" give
	 * "Ontario,Canada#GST:123". With no zone or state, the text starts with the comma.
	 */
	private String getZone(Address address) {
		String strDetail = "";
		if (null != address.zone
				&& !TextUtils.isEmpty(address.zone.zone_name)) {
			strDetail += address.zone.zone_name;
		} else if (!TextUtils.isEmpty(address.state)) {
			strDetail += address.state;
		}

		if (null != address.country
				&& !TextUtils.isEmpty(address.country.country_name)) {
			strDetail += ",";
			strDetail += address.country.country_name;
		}

		if (!TextUtils.isEmpty(address.tax_code_type)) {
			strDetail += "#";
			strDetail += address.tax_code_type;
			strDetail += ":";
			strDetail += address.tax_code;
		}

		return strDetail;
	}

	private String getPhone(Address address) {
		// Joins area code and number with a hyphen, e.g. "1" and "5550100" give "1-5550100".
		String strDetail = address.phone_area_code + "-" + address.phone_number;

		return strDetail;
	}

	/**
	 * Holds one row's views so getView looks them up only when a row is inflated.
	 */
	static class AddressHolder {
		TextView mTextViewName;
		TextView mTextViewAddress;
		TextView mTextViewZone;
		TextView mTextViewPhone;
		TextView mImageViewDetail;
	}

	private void initHandler() {
		// A Handler built without a Looper binds to the calling thread's Looper, here the UI
		// thread running onCreate, so adapter updates run on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// msg.what carries RequestType.ordinal() from onSuccess, so indexing values()
				// gives back the original type.
				RequestType requestType = RequestType.values()[msg.what];
				switch (requestType) {
				case TYPE_USER_SHIP_ADDRESSES_GET:
					updateShipAddress(msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {

		// A success ends any retry sequence, so the next failure starts counting from zero.
		mRetryCount = 0;
		mLoadingInfoView.setVisibility(View.GONE);
		Message msgObj = mHandler.obtainMessage(requestType.ordinal(), result);
		mHandler.sendMessage(msgObj);
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {

		// 重试
		String errMsg = (String) result;
		// Non-network errors are retried while the count is below 3: counts 0, 1 and 2 retry,
		// making four attempts in all. Network errors and the fourth failure show the error state.
		// Retries call loadShipAddress directly, so the loading view stays as it is.
		if (!AppUtil.matchNetworkErrMsg(errMsg) && (mRetryCount < 3)) {
			mRetryCount++;
			loadShipAddress(false);
		} else {
			mRetryCount = 0;
			mLoadingInfoView.showError(true);
		}
	}

	/**
	 * Returns the tapped address to the caller under "SelectKey" with RESULT_OK, then closes with
	 * the slide-left animation.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mShipAddressAdapter != null) {
			ArrayList<Address> mArrayListAddress = mShipAddressAdapter.getArrayListAddress();
			Address address = mArrayListAddress.get(position);

			Intent data = new Intent();
			data.putExtra("SelectKey", address);
			setResult(Activity.RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 comes from the add button and code 2 from a row's detail button; any result other
		// than RESULT_OK leaves the list unchanged.
		if (1 == requestCode
				|| 2 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				mCurrentPageNo = 1;
				loadData(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.right:
			// Opens the editor in new-address mode; request code 1 triggers a reload when it
			// returns RESULT_OK.
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("type", "TYPE_USER_CENTER");
			intent.putExtra("EDIT_TYPE", "EDIT_TYPE_NEW");
			intent.putExtra("AddressType", "ship");
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The loading view's refresh callback starts no reload here.
	 */
	@Override
	public void onRefresh() {
	}

}
