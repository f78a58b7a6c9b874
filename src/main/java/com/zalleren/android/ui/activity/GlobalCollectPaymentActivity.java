/*
 * Runs a checkout payment screen for one preorder. onCreate requests the payment detail, and
 * onSuccess uses it to fill in the billing address and a grid of payment cards. The user picks a
 * card, and the first card shown is preselected. For iDEAL the user also picks a bank from a
 * sticky-header dialog built from a fixed name/code table. The continue button then requests a
 * payment URL and, on success, opens GCPaymentWebViewActivity with it. Request results arrive in
 * onSuccess or onFailure keyed by RequestType; both restore the buttons and hide the loading view.
 */
package com.zalleren.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.CheckOut.GCUrlModel;
import com.zalleren.android.model.IDealBank;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.GlobalCollectPaymentUrlRequest;
import com.zalleren.android.request.checkout.PaymentDetailRequest;
import com.zalleren.android.request.user.AddressesRequest;
import com.zalleren.android.ui.widget.AutoHeightGridView;
import com.zalleren.android.ui.widget.IOSBottomPopDialog;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersAdapter;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GlobalCollectPaymentActivity extends SwipeBackBaseActivity  implements View.OnClickListener,  LoadingInfoView.RefreshListener{
	private static final ILogger logger = LoggerFactory.getLogger("CheckOutActivity");
	
	private TextView mTitle = null;
	private int mUniquePreorderId = 0;

	private RelativeLayout mShipAddressLayout;
	private TextView mNameText;
	private TextView mAddressText;
	private TextView mCountryText;
	private CheckOutListAdapter mCheckOutListAdapter;
	private AutoHeightGridView mCardGrid;
	private TextView mPhoneText;
	private TextView mGrandTotalText;
	private Button mContinueButton;
	/**
	 * Payment method code sent with the detail request; onCreate falls back to this same value
	 * when neither the intent nor the saved state supplies a non-empty one.
	 */
	private String currentPayment = "realtimebank";
	LoadingInfoView mLoadingInfoView = null;
	private String mCheckoutsessionkey;

	private String mBankName = "";
	/**
	 * Set only when a bank is tapped in the dialog; getJumpUrl sends it only for iDEAL, and
	 * onClick will not continue while it is empty for iDEAL.
	 */
	private String mBankCode = "";
	/**
	 * The selected card's id; it and mCardName are set either by the default selection in getView
	 * or by a tap in onItemClick, and an empty id blocks the continue button.
	 */
	private String mCardid;
	private String mRequestUrl = "";
	private String mCardName;
	private String grandTotalText = "";
	private EditText mBankNameSelect;

	private CreditcardBillingDetail mCreditcardBillingDetail;
	private AddressFormat mAddressFormat;

	private Dialog mPopDialog = null;
	private ArrayList<IDealBank> bankList = new ArrayList<IDealBank>();

	/**
	 * Parallel to iDealBankCode: entry i of each array forms one bank, so both must keep the same
	 * length and order.
	 */
	private String[] iDealBankName = { "ABN AMRO", "ASN Bank", "ING", "Rabobank", "SNS Bank", "Triodos Bank", "RegioBank",
			"Van Lanschot", "Knab" };
	private String[] iDealBankCode = { "ABN_AMRO", "ASN", "ING", "RABOBANK", "SNS", "TRIODOS", "SNS_REGIO", "VAN_LANSCHOT",
			"KNAB" };

	/**
	 * Adapter position of the card the user tapped; -1 means no tap yet, which is what lets
	 * getView apply its default first-card selection.
	 */
	private int Pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_collect_payment);
		
		mTitle = findViewById(R.id.title);
		mTitle.setText(mResources.getString(R.string.astropay_title));

		// A fresh launch reads the preorder id, payment code and total from the intent; a
		// recreation reads them back from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mUniquePreorderId = intent.getIntExtra("unique_preorder_id", mUniquePreorderId);
			currentPayment = intent.getStringExtra("pm_code");
			grandTotalText = intent.getStringExtra("grand_total");
		} else {
			mUniquePreorderId = savedInstanceState.getInt("unique_preorder_id", 0);
			currentPayment = savedInstanceState.getString("pm_code");
			grandTotalText = savedInstanceState.getString("grand_total");
		}
		
		if (currentPayment == null || currentPayment.equalsIgnoreCase("")) {
			currentPayment = "realtimebank";
		}
		
		// Unlike the other extras, the session key is read from the intent on every creation,
		// including recreation, so it is not stored in the saved state.
		mCheckoutsessionkey = getIntent().getStringExtra("checkoutsessionkey");
		
		logger.v( "  currentPayment = " + currentPayment);

		mNameText = findViewById(R.id.cs_name_text);
		mAddressText = findViewById(R.id.cs_address_text);
		mCountryText = findViewById(R.id.cs_country_text);
		
		mBankNameSelect = findViewById(R.id.realtime_bank_text);
		mBankNameSelect.setOnClickListener(this);
		
		mGrandTotalText = findViewById(R.id.cs_grand_total_text);
		mGrandTotalText.setText(grandTotalText);
		
		// The bank picker stays hidden until an iDEAL card becomes selected in the grid.
		findViewById(R.id.bank_detail).setVisibility(View.GONE);
		
		TextView phoneNumber = findViewById(R.id.cs_phone_number);
		phoneNumber.setText(mResources.getString(R.string.payment_phone_number) + ":");

		mCardGrid = findViewById(R.id.payment_card_grid);
		mPhoneText = findViewById(R.id.cs_phone_text);
		mContinueButton = findViewById(R.id.bottom_btn);
		mContinueButton.setOnClickListener(this);
		
		mLoadingInfoView = findViewById(R.id.loadinginfo);
		mLoadingInfoView.setRefreshListener(this);
		
		findViewById(R.id.back_button_layout).setOnClickListener(mBackListener);
		
		mShipAddressLayout = this.findViewById(R.id.ship_address_edit);
		mShipAddressLayout.setOnClickListener(this);
		
		findViewById(R.id.searchview).setVisibility(View.INVISIBLE);
		findViewById(R.id.gc_payment_layout).setVisibility(View.GONE);

		// onSuccess handles this request's result under TYPE_CHECKOUT_PAYMENT_DETAIL_GET; that
		// result is what fills in the address and the card grid.
		getPaymentDetail();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("unique_preorder_id", mUniquePreorderId);
		outState.putString("pm_code", currentPayment);
		outState.putString("grand_total", grandTotalText);
		
		super.onSaveInstanceState(outState);
	}
	
	private void getPaymentDetail(){
		PaymentDetailRequest r = new PaymentDetailRequest(currentPayment, this);
		r.get(mUniquePreorderId);
		
		// The loading view is shown after the request is issued and is hidden again by onSuccess
		// or onFailure.
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	
	private void getJumpUrl() {
		// Only iDEAL sends the chosen bank code; every other card sends an empty string. onSuccess
		// handles the reply under TYPE_CHECKOUT_GLOBALCOLLECT_IFRAME_GET.
		GlobalCollectPaymentUrlRequest r = new GlobalCollectPaymentUrlRequest(this);
		if(mCardName.equals("iDEAL")){
			r.get(mUniquePreorderId, mCardid, mBankCode);
		}else{
			r.get(mUniquePreorderId, mCardid, "");
		}
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	
	private void goToGCpaymentUrl(GCUrlModel gcUrlModel) {

		// A successful model opens the web view with its URL, the session key and the card name as
		// the title. A failed model shows a toast only if its message is non-empty, and a null
		// model does nothing.
		if (gcUrlModel != null) {
			if (gcUrlModel.isSuccess) {
				Intent intent = new Intent(this, GCPaymentWebViewActivity.class);
				intent.putExtra("url", gcUrlModel.gc_addon_url);
				intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
				intent.putExtra("title", mCardName);
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			} else {
				if (!TextUtils.isEmpty(gcUrlModel.result_message)) {
					Toast.makeText(this, gcUrlModel.result_message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_btn:
			// Checks run in order: a card must be chosen, then iDEAL needs a bank. Only after both
			// pass are continue and back disabled; they are enabled again in onSuccess or
			// onFailure once the URL request ends.
			if(TextUtils.isEmpty(mCardid)){
				Toast.makeText(this, getString(R.string.payment_enter_name), Toast.LENGTH_LONG).show();
			} else if (mCardName.equals("iDEAL") && TextUtils.isEmpty(mBankCode)){
				Toast.makeText(this, getString(R.string.payment_select_bank), Toast.LENGTH_LONG).show();
			} else {
				mContinueButton.setClickable(false);
				mContinueButton.setEnabled(false);
				setBackButtonState(false);

				getJumpUrl();
			}
			break;
		case R.id.realtime_bank_text:
			showBankNameDialog();
			break;
			
		case R.id.ship_address_edit:
			// Before the payment detail arrives this tap does nothing. Request code 1 is the one
			// onActivityResult checks, and the first billing address is passed as the one to edit.
			if(mCreditcardBillingDetail != null){
				Intent intent = new Intent(this, AddressActivity.class); 
				intent.putExtra("type", "type_cybersource");
				intent.putExtra("unique_preorder_id", mCreditcardBillingDetail.unique_preorder_id);
				intent.putExtra("billing_address_id", mCreditcardBillingDetail.billing_address_id);
				
				intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
				
				intent.putExtra("EditAddress", mCreditcardBillingDetail.mAddressFormatList.get(0));
				startActivityForResult(intent, 1);
				
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			}
			break;
		default:
			break;
		}
	}

	private void setBackButtonState(boolean enabled) {
		this.findViewById(R.id.back_button_layout).setClickable(enabled);
		this.findViewById(R.id.back_button_layout).setEnabled(enabled);
	}

	/**
	 * Runs only after mCreditcardBillingDetail is stored, because setCardList reads its card list.
	 */
	private void setCheckOutData() {
		setAddress();
		setCardList();
	}

	private void setAddress() {
		// Commas in both address lines become spaces, so "A,B" shows as "A B". The address layout
		// is made visible only when an address is present.
		if (mAddressFormat != null) {
			
			mNameText.setText(mAddressFormat.full_name);
			
			if(mAddressFormat.full_address != null){
				String address = mAddressFormat.full_address.replace(",", " ");
				mAddressText.setText(address);
			}
			
			if(mAddressFormat.full_address_extra != null){
				String addressExtra = mAddressFormat.full_address_extra.replace(",", " ");
				mCountryText.setText(addressExtra + " " + mAddressFormat.country_title);
			}
			mPhoneText.setText(mAddressFormat.full_phone);
			
			mShipAddressLayout.setVisibility(View.VISIBLE);
		}

	}
	
	private void setCardList() {
		ArrayList<Card> cardList = mCreditcardBillingDetail.mCardList;
		
		mCheckOutListAdapter = new CheckOutListAdapter(this, cardList);
		// The adapter is also the grid's item click listener, so taps reach
		// CheckOutListAdapter.onItemClick and update the same selection state.
		mCardGrid.setAdapter(mCheckOutListAdapter);
		mCardGrid.setOnItemClickListener(mCheckOutListAdapter);
	}
	
	private void initBankList() {
		// The list is built on the first dialog opening and reused afterwards. It is sorted with
		// IDealBank's own ordering, so positions stop matching the arrays and names and codes must
		// be read from the list entries.
		if (bankList.size() == 0) {
			for (int i = 0; i < iDealBankName.length; i++) {
				IDealBank iDealBank = new IDealBank(iDealBankName[i], iDealBankCode[i]);
				bankList.add(iDealBank);
			}

			Collections.sort(bankList);
		}
	}

	/**
	 * Base list adapter for the sticky-header list view; subclasses supply getView and the header
	 * methods, and every item id is 0.
	 */
	abstract class ValueSelectAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {

		private ArrayList<T> mValueList = null;

		public ValueSelectAdapter(Context c, ArrayList<T> categoryList) {
			mValueList = categoryList;
		}

		@Override
		public int getCount() {
			return mValueList.size();
		}

		@Override
		public Object getItem(int position) {
			return mValueList != null ? mValueList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Inflates the bank dialog, binds a sticky-header list over bankList and shows it as a bottom
	 * pop dialog. Tapping a bank fills the text field, stores the name and code, and dismisses the
	 * dialog.
	 */
	private void showBankNameDialog() {

		initBankList();

		if (bankList.size() == 0) {
			return;
		}

		View view = mInflater.inflate(R.layout.dialog_bank_name, null);

		ValueSelectAdapter<IDealBank> valueadapter = new ValueSelectAdapter<IDealBank>(this, bankList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_bank_name, null);
				}

				IDealBank l = bankList.get(position);

				TextView name = convertView.findViewById(R.id.nation_item_name);
				name.setText(l.bankName);

				return convertView;
			}

			@Override
			public View getHeaderView(int position, View convertView, ViewGroup parent) {
				HeaderViewHolder holder;
				if (convertView == null) {
					holder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.item_sticky_letter_header, parent, false);
					holder.headerTitle = convertView.findViewById(R.id.header_item_title);
					convertView.setTag(holder);
				} else {
					holder = (HeaderViewHolder) convertView.getTag();
				}

				// The header is the bank name's first character; for example, "ING" gets the
				// header "I".
				char headerChar = bankList.get(position).bankName.subSequence(0, 1).charAt(0);

				holder.headerTitle.setText(String.valueOf(headerChar));
				TextPaint tp = holder.headerTitle.getPaint();
				tp.setFakeBoldText(true);

				return convertView;
			}

			@Override
			public long getHeaderId(int position) {
				// The header id is the first character's code, so banks with the same initial
				// share a header; for example, Rabobank and RegioBank both get 'R' (82). Grouping
				// relies on the sorted list keeping same initials adjacent.
				return bankList != null ? bankList.get(position).bankName.subSequence(0, 1).charAt(0) : position;
			}

			class HeaderViewHolder {
				TextView headerTitle;
			}

		};

		StickyListHeadersListView menuList = view.findViewById(R.id.phone_code_lst);
		menuList.setAdapter(valueadapter);

		mPopDialog = IOSBottomPopDialog.showAlert(view);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads from the same sorted bankList the adapter displays, so the tapped position
				// maps to the bank shown.
				String bankName = bankList.get(position).bankName;
				mBankNameSelect.setText(bankName);

				mBankName = bankName;
				mBankCode = bankList.get(position).bankCode;

				if (mPopDialog != null && mPopDialog.isShowing()) {
					mPopDialog.dismiss();
					mPopDialog = null;
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 (the address editor) returning RESULT_OK reloads the billing address
		// list.
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				
				loadBillFormatAddress();
			}
		}
	}
	
	private void loadBillFormatAddress() {
		
		AddressesRequest r = new AddressesRequest(RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET, this);
		r.get(1,200);
		
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// Every success first restores the back button and hides the loading view.
		setBackButtonState(true);
		hideProgressBar();
		mLoadingInfoView.setVisibility(View.GONE);
		switch (requestType) {
		case TYPE_CHECKOUT_PAYMENT_DETAIL_GET:
			// A payment-detail result of any other type closes the screen; otherwise the first
			// address becomes the one displayed.
			if(result instanceof CreditcardBillingDetail){
				mCreditcardBillingDetail = (CreditcardBillingDetail)result;
				mAddressFormat = mCreditcardBillingDetail.mAddressFormatList.get(0);
				
				setCheckOutData();
			}else{
				finish();
			}
			break;
		// An address reload replaces only the shown address; the card grid and the current
		// selection are left as they are.
		case TYPE_USER_BILL_FORMAT_ADDRESSES_GET:
			if (result != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AddressFormat> AddressFormatList = (ArrayList<AddressFormat>) result;

				mAddressFormat = AddressFormatList.get(0);
				setAddress();
			}
			break;
		case TYPE_CHECKOUT_GLOBALCOLLECT_IFRAME_GET:
			// Continue is enabled again before navigating, so it works when the user comes back
			// from the web view.
			mContinueButton.setClickable(true);
			mContinueButton.setEnabled(true);

			GCUrlModel gcUrlModel = (GCUrlModel) result;
			goToGCpaymentUrl(gcUrlModel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// Restores both buttons whatever the request was, and shows the result as a toast when it
		// is a non-empty string.
		setBackButtonState(true);
		mContinueButton.setClickable(true);
		mContinueButton.setEnabled(true);
		if (result != null && !TextUtils.isEmpty((String) result)) {
			String str = (String) result;
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
		hideProgressBar();
		mLoadingInfoView.setVisibility(View.GONE);
	}

	// backListener
	protected View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);

		}
	};

	/**
	 * Row views cached in each grid cell's tag; onItemClick reads the same tag to switch the radio
	 * icons.
	 */
	private class Holder {
		ImageView cardImage;
		ImageView maskImage;
	}

	/**
	 * Grid adapter over the payment cards that also handles taps; it shares Pos, mCardid and
	 * mCardName with the activity to track the selection.
	 */
	public class CheckOutListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private ArrayList<Card> mCardList;

		public CheckOutListAdapter(Context c, ArrayList<Card> cardList) {

			mCardList = cardList;
		}
		@Override
		public int getCount() {
			return mCardList != null ? mCardList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mCardList != null ? mCardList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {

				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_checkout_list, null);
				holder.cardImage = convertView.findViewById(R.id.payment_card_item_image);
				holder.maskImage = convertView.findViewById(R.id.payment_card_item_mask_image);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			int resId = 0;
			// The drawable name is "cs_" plus the lowercase card code, with "_1" appended for the
			// banking class; for example, a banking card with code IDEAL looks up cs_ideal_1. If
			// no id above 0 is found, both images are hidden.
			if("banking".equals(mCardList.get(position).card_class)){
				resId = AppUtil.getResId("cs_" + mCardList.get(position).card_code.toLowerCase(Locale.ROOT) + "_1");
			}else{
				resId = AppUtil.getResId("cs_" + mCardList.get(position).card_code.toLowerCase(Locale.ROOT));
			}
			
			if (resId > 0) {
				holder.cardImage.setBackgroundResource(resId);
				
				if (Pos == position) {
					holder.maskImage.setImageResource(R.drawable.ic_radio_checked);
				} else {
					holder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
				}
				
				// the first laid-out card is selected by default until the user taps a card
				if (Pos < 0 && parent.getChildCount() < 1) {
					holder.maskImage.setImageResource(R.drawable.ic_radio_checked);
					// The default selection also writes mCardid and mCardName, so continuing
					// without any tap uses the first card. A child count below 1 means no cell has
					// been attached to the grid yet.
					mCardid = mCardList.get(position).card_id;
					mCardName = mCardList.get(position).card_name;
					
					if(mCardName.equals("iDEAL")){
						findViewById(R.id.bank_detail).setVisibility(View.VISIBLE);
					}
				}
			}else{
				holder.cardImage.setVisibility(View.GONE);
				holder.maskImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
			Pos = pos;

			mCardid = mCardList.get(pos).card_id;
			mCardName = mCardList.get(pos).card_name;
			
			logger.v( "onItemClick - childCount:" + parent.getChildCount() + ",mCardid:" + mCardid);
			
			for (int i = 0; i < parent.getChildCount(); i++) {
				View convertView = parent.getChildAt(i);
				if (convertView != null) {
					Holder mHolder = (Holder) convertView.getTag();
					if (mHolder != null) {
						if (i == pos) {
							mHolder.maskImage.setImageResource(R.drawable.ic_radio_checked);
							
							findViewById(R.id.bank_detail).setVisibility(View.GONE);
							if(mCardList.get(i).card_name.equals("iDEAL")){
								findViewById(R.id.bank_detail).setVisibility(View.VISIBLE);								
							}
						} else {
							mHolder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
						}
					}
				}
			}

		}
	}

}
