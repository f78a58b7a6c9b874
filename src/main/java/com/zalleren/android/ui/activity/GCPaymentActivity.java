/*
 * Runs the gateway-payment step of checkout. It takes the preorder id, payment code and grand
 * total from the intent, or from saved state after recreation. It requests the payment detail,
 * then shows the billing address and a grid of selectable cards, plus a bank picker when the card
 * is iDEAL. Continue asks for a redirect URL and opens it in GCPaymentWebViewActivity. Every
 * request reports back through onSuccess or onFailure, keyed by RequestType. The card adapter, the
 * bank dialog and the request callbacks share the selection fields mCardid, mCardName and
 * mBankCode.
 */
package com.zalleren.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.CheckOut.GCUrlModel;
import com.zalleren.android.model.IDealBank;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.GCPaymentUrlRequest;
import com.zalleren.android.request.checkout.PaymentDetailRequest;
import com.zalleren.android.request.user.AddressesRequest;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.widget.AutoHeightGridView;
import com.zalleren.android.ui.widget.IOSBottomPopDialog;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersAdapter;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GCPaymentActivity extends SwipeBackBaseActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {
	
	private static final ILogger logger = LoggerFactory.getLogger("CheckOutActivity");
    private AddressFormat mAddressFormat;
	private String mCardName;
	private String mCardid;
	private String mCheckoutsessionkey;
	private TextView mNameText;
	private TextView mAddressText;
	private TextView mPhoneText;
	private TextView mGrandTotalText;
	private AutoHeightGridView mCardGrid;

	private CheckOutListAdapter mCheckOutListAdapter;
	private CreditcardBillingDetail mCreditcardBillingDetail;
	
	private Button mContinueButton;
	private TextView mCountryText;
	private TextView mTitle = null;
	/**
	 * Preorder id sent with every request; it stays 0 when neither the intent nor the saved state
	 * carries one.
	 */
	private int mUniquePreorderId = 0;
	/**
	 * Payment method code passed to PaymentDetailRequest; onCreate falls back to "realtimebank"
	 * when the extra is null or empty.
	 */
	private String currentPayment = "realtimebank";
	private RelativeLayout mShipAddressLayout;
	LoadingInfoView mLoadingInfoView = null; // 异常
	private EditText mBankNameSelect;
	private String mBankName = "";
	private String mBankCode = "";
	private String mRequestUrl = "";
	private String grandTotalText="";
	private Dialog mPopDialog = null;
	/**
	 * Filled lazily by initBankList and sorted once; the dialog adapter and its click handler
	 * index into this same sorted list.
	 */
	private ArrayList<IDealBank> bankList = new ArrayList<IDealBank>();
	/**
	 * Parallel to iDealBankCode: entry i here pairs with entry i there, so both arrays must keep
	 * the same length and order.
	 */
	private String[] iDealBankName = { "ABN AMRO", "ASN Bank", "ING", "Rabobank", "SNS Bank", "Triodos Bank",
			"RegioBank", "Van Lanschot", "Knab" };
	private String[] iDealBankCode = { "ABN_AMRO", "ASN", "ING", "RABOBANK", "SNS", "TRIODOS", "SNS_REGIO",
			"VAN_LANSCHOT", "KNAB" };

	/**
	 * Leaves with the slide-out-to-right animation, mirroring the forward transition used when
	 * screens open.
	 */
	protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_collect_payment);

		mTitle = findViewById(R.id.title);
    	mTitle.setText(mResources.getString(R.string.astropay_title));
    	// A fresh launch reads the extras, and a recreated activity reads the same three keys
    	// written by onSaveInstanceState.
    	if(savedInstanceState==null){
			final Intent intent = getIntent();
			mUniquePreorderId = intent.getIntExtra("unique_preorder_id", mUniquePreorderId);
			currentPayment = intent.getStringExtra("pm_code");
			grandTotalText = intent.getStringExtra("grand_total");
		}else{
			//页面被回收后恢复状态
			mUniquePreorderId = savedInstanceState.getInt("unique_preorder_id", 0);
			currentPayment = savedInstanceState.getString("pm_code");
			grandTotalText = savedInstanceState.getString("grand_total");
		}
		
    	if(currentPayment==null || currentPayment.equalsIgnoreCase("")){
    		currentPayment = "realtimebank";
    	}
    	// Read from the intent in both branches because it is not saved in the bundle; it is
    	// passed on to the web view.
    	mCheckoutsessionkey = getIntent().getStringExtra("checkoutsessionkey");
    	
    	logger.v("  currentPayment = "+currentPayment );
    	
		mNameText = findViewById(R.id.checkout_name);
		mAddressText = findViewById(R.id.checkout_address);
		mCountryText = findViewById(R.id.checkout_country);

		mBankNameSelect = findViewById(R.id.checkout_select_bank_value);
		mBankNameSelect.setOnClickListener(this);

		//Grand Total 选择卡的时候第一时间展现
		mGrandTotalText = findViewById(R.id.checkout_grand_total_text);
		mGrandTotalText.setText(grandTotalText);

		// The bank picker stays hidden until the card adapter or a grid tap selects an iDEAL card.
		findViewById(R.id.checkout_select_bank_layout).setVisibility(View.GONE);

		//Phone Number文本显示
		final TextView phoneNumber = findViewById(R.id.checkout_phone_number_text);
		phoneNumber.setText(mResources.getString(R.string.payment_phone_number)+":");

		mCardGrid = findViewById(R.id.checkout_card_list);
		mPhoneText = findViewById(R.id.checkout_phone);
		mContinueButton = findViewById(R.id.checkout_continue_button);
		mContinueButton.setOnClickListener(this);
		//异常
		mLoadingInfoView = findViewById(R.id.view_loading_info);
		mLoadingInfoView.setRefreshListener(this);
		findViewById(R.id.actionbar_back_button_layout).setOnClickListener(mBackListener);

		findViewById(R.id.actionbar_bag_button_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.global_collect_payment_layout).setVisibility(View.GONE);
        mShipAddressLayout = findViewById(R.id.checkout_ship_address_layout);
        mShipAddressLayout.setOnClickListener(this);

		//调用网络请求
		getPaymentDetail();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("unique_preorder_id", mUniquePreorderId);
		outState.putString("pm_code", currentPayment);
		outState.putString("grand_total", grandTotalText);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The reply arrives in onSuccess as TYPE_CHECKOUT_PAYMENT_DETAIL_GET, which fills the address
	 * and card grid. The loading view covers the screen until onSuccess or onFailure hides it.
	 */
	private void getPaymentDetail() {
		final PaymentDetailRequest request = new PaymentDetailRequest(currentPayment, this);
		request.get(mUniquePreorderId);
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	/**
	 * 请求网关支付跳转地址
	 */
	private void getJumpUrl(){
		// Only iDEAL sends the chosen bank code, and every other card sends an empty bank
		// argument; the reply comes back as TYPE_CHECKOUT_GC_IFRAME_GET.
		GCPaymentUrlRequest request = new GCPaymentUrlRequest(this);
		if(mCardName.equals("iDEAL")){
			request.get(mUniquePreorderId, mCardid, mBankCode);
		}else{
			request.get(mUniquePreorderId, mCardid, "");
		}
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	/**
	 * 网关支付
	 */
	private void goToGCpaymentUrl(GCUrlModel gcUrlModel) {
		// A null model does nothing. A failed model only shows its message when it is non-empty,
		// and the user stays here with continue already re-enabled by onSuccess.
		if(gcUrlModel != null){
			if(gcUrlModel.isSuccess){
				Intent intent = new Intent(this,GCPaymentWebViewActivity.class);
				// The web view gets the gateway URL, the session key it hands to the success
				// screen, and the card name as its title.
				intent.putExtra("url", gcUrlModel.gc_addon_url);
				intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
				intent.putExtra("title", mCardName);
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			}else{
				if (!TextUtils.isEmpty(gcUrlModel.result_message)) {
					Toast.makeText(this, gcUrlModel.result_message , Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkout_continue_button: {
			// A card must be chosen first, either as the adapter's default row or by a grid tap;
			// iDEAL also needs a bank from the dialog.
			if(TextUtils.isEmpty(mCardid)){
				Toast.makeText(this, getString(R.string.payment_enter_name), Toast.LENGTH_LONG).show();
				break;
			}else if(mCardName.equals("iDEAL") && TextUtils.isEmpty(mBankCode)){
				Toast.makeText(this, getString(R.string.payment_select_bank), Toast.LENGTH_LONG).show();
				break;
			}
			// Continue and back stay disabled until a reply arrives, so a second URL request
			// cannot start; onSuccess and onFailure both enable them again.
			mContinueButton.setClickable(false);
			mContinueButton.setEnabled(false);
			setBackButtonState( false);
			getJumpUrl();
			break;
		}
		case R.id.checkout_ship_address_layout:{
			// Ignored until the payment detail has loaded. The editor opens on the first billing
			// address and answers through onActivityResult with request code RESULT_FIRST_USER.
			if(mCreditcardBillingDetail!=null){
				final Intent intent = new Intent(this, AddressActivity.class);
				intent.putExtra("type", "type_realtime");
				intent.putExtra("unique_preorder_id", mCreditcardBillingDetail.unique_preorder_id);
				intent.putExtra("billing_address_id", mCreditcardBillingDetail.billing_address_id);
				intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
				intent.putExtra("EditAddress", mCreditcardBillingDetail.mAddressFormatList.get(0));
				startActivityForResult(intent,RESULT_FIRST_USER);
	    		overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			}
			break;
		}
		case R.id.checkout_select_bank_value:{
			//选择银行
			showBankNameDialog();
			break;
		}
		default:
			break;
		}
	}
	
	private void setBackButtonState(boolean flag) {
		findViewById(R.id.actionbar_back_button_layout).setClickable(flag);
		findViewById(R.id.actionbar_back_button_layout).setEnabled(flag);
	}
	
	private void setCheckOutData() {
		setAddress();
		setCardList();
	}
	/*显示地址信息*/
	private void setAddress() {
		// Commas become spaces, so "1 Main St, Apt 2" shows as "1 Main St  Apt 2"; a null part
		// leaves its text view unchanged.
		if (mAddressFormat != null) {
			mNameText.setText(mAddressFormat.full_name);
			if (mAddressFormat.full_address!=null) {
				String address = mAddressFormat.full_address.replace(",", " ");
				mAddressText.setText(address);
			}
			if (mAddressFormat.full_address_extra!=null) {
				String address = mAddressFormat.full_address_extra.replace(",", " ");
				mCountryText.setText(address + " " + mAddressFormat.country_title);
			}
			mPhoneText.setText(mAddressFormat.full_phone);
			mShipAddressLayout.setVisibility(View.VISIBLE);
		}
	}

	/*展现信用卡列表*/
	private void setCardList() {
		// Runs only after onSuccess has set mCardCreditcardBillingDetail. Each call builds a fresh
		// adapter, but the tapped position Pos is an activity field and is not reset here.
		final ArrayList<Card> cardList = mCreditcardBillingDetail.mCardList;
			
		mCheckOutListAdapter = new CheckOutListAdapter(this, cardList);
		mCardGrid.setAdapter(mCheckOutListAdapter);
		// The adapter also serves as the click listener, so one object both draws the rows and
		// records the selection.
		mCardGrid.setOnItemClickListener(mCheckOutListAdapter);
	}
	/*初始化银行列表*/
	private void initBankList() {
		// The list is filled only once, and later dialog openings reuse it. Collections.sort uses
		// IDealBank's natural ordering, and the sticky headers expect banks that share a first
		// letter to sit next to each other.
		if (bankList.size() == 0) {
			for (int i = 0; i < iDealBankName.length; i++) {
				IDealBank iDealBank = new IDealBank(iDealBankName[i], iDealBankCode[i]);
				bankList.add(iDealBank);
			}
			Collections.sort(bankList);
		}
	}
	/**
     * 银行选择Dialog 展示
     */
    private void showBankNameDialog() {
    	initBankList();
        if (bankList.size() == 0) {
        	return;
        }
        // A new view and adapter are built on each opening, while bankList itself is shared across
        // openings.
        final View view = mInflater.inflate(R.layout.dialog_bank_name, null);

    	final ValueSelectAdapter<IDealBank> valueadapter = new ValueSelectAdapter<IDealBank>(this,bankList){
			
			@Override
			public View getHeaderView(int position, View convertView, ViewGroup parent) {
				HeaderViewHolder holder = null;
				if (convertView == null) {
		    	    holder = new HeaderViewHolder();
		    	    convertView = mInflater.inflate(
		  		          R.layout.item_sticky_letter_header, parent, false);
		    	    holder.headerTitle = convertView.findViewById(R.id.header_title);
		    	    convertView.setTag(holder);
		    	} else {
		    	    holder = (HeaderViewHolder) convertView.getTag();
		    	}
				// The header shows the first letter of the bank name, so "ABN AMRO" and "ASN Bank"
				// both show "A".
				final char headerChar = bankList.get(position).bankName.subSequence(0, 1).charAt(0);
				holder.headerTitle.setText(String.valueOf(headerChar));
				final TextPaint textPaint = holder.headerTitle.getPaint();
				textPaint.setFakeBoldText(true);
				return convertView;
			}

			@Override
			public long getHeaderId(int position) {
				// The header id is the first character's code, so rows with the same first letter
				// share one header: 'A' gives 65 for both ABN AMRO and ASN Bank.
				return bankList!=null? bankList.get(position).bankName.subSequence(0, 1).charAt(0):position;
			}

			class HeaderViewHolder {
		        TextView headerTitle;
		    }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
			    	convertView = mInflater.inflate(R.layout.item_bank_name, null);
			    }
				final IDealBank bankItem = bankList.get(position);
				final TextView name = convertView.findViewById(R.id.value_name);
				name.setText(bankItem.bankName);
				
				return convertView;
			}
		};
		final StickyListHeadersListView menuList = view.findViewById(R.id.value_list);
		menuList.setAdapter(valueadapter);
		// The dialog reference is kept so that the item click below can dismiss it and clear the
		// field.
		mPopDialog = IOSBottomPopDialog.showAlert(view);
		
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes bankList directly. The display name fills the field, and
				// the code is what getJumpUrl sends for iDEAL.
				final String bankName = bankList.get(position).bankName;
				mBankNameSelect.setText(bankName);
				mBankName = bankName;
				mBankCode = bankList.get(position).bankCode;
				if (mPopDialog!=null && mPopDialog.isShowing()) {
					mPopDialog.dismiss();
					mPopDialog = null;
					}
			}
		});
    }

	/**
	 * View holder stored in each grid cell's tag; onItemClick reads it back to switch the radio
	 * images of visible cells.
	 */
	private class Holder {
		ImageView cardImage;
		ImageView maskImage;
	}
	/**
	 * Grid position of the card the user tapped. It is -1 until the first tap, so before that
	 * getView marks no row as tapped.
	 */
	private int Pos = -1;
	
	public class CheckOutListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private ArrayList<Card> mCardList;

		public CheckOutListAdapter(Context context, ArrayList<Card> cardList) {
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
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_checkout_list, null);
				holder.cardImage = convertView.findViewById(R.id.cardicon);
				holder.maskImage = convertView.findViewById(R.id.card_select);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The icon name is built from the card code. A "banking" card with code "IDEAL" looks
			// up cs_ideal_1, and any other class with code "VISA" looks up cs_visa. A result of 0
			// or less hides both images of the row.
			int ResId = 0;
			if("banking".equals(mCardList.get(position).card_class)){
				ResId = AppUtil.getResId("cs_"+ mCardList.get(position).card_code.toLowerCase(Locale.ROOT) + "_1");
			}else{
				ResId = AppUtil.getResId("cs_"+ mCardList.get(position).card_code.toLowerCase(Locale.ROOT));
			}
			
			if(ResId >0){
				holder.cardImage.setBackgroundResource(ResId);
				if (Pos == position) {
					holder.maskImage.setImageResource(R.drawable.ic_radio_checked);
				} else {
					holder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
				}
				// While the grid has no attached children, the row being built is drawn checked
				// and becomes the default card; an iDEAL default also reveals the bank picker.
				if(parent.getChildCount()<1){
					holder.maskImage.setImageResource(R.drawable.ic_radio_checked);
					mCardid = mCardList.get(position).card_id;
					mCardName = mCardList.get(position).card_name;
					if (mCardName.equals("iDEAL")) {
						findViewById(R.id.checkout_select_bank_layout).setVisibility(View.VISIBLE);
					}
				}
			}else{
				holder.cardImage.setVisibility(View.GONE);
				holder.maskImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Pos makes later getView calls draw this row checked, and the loop updates the cells
			// already on screen.
			Pos = position;
			mCardid = mCardList.get(position).card_id;
			mCardName = mCardList.get(position).card_name;
			logger.v("onItemClick - childCount:"+parent.getChildCount()+",mCardid:"+mCardid);
			// The loop compares child index i with the adapter position, so the match relies on
			// the visible children starting at position 0. Choosing a non-iDEAL card makes the
			// bank picker INVISIBLE, so it keeps its space, unlike the GONE set in onCreate.
			for (int i = 0; i < parent.getChildCount(); i++) {
				final View ConView = parent.getChildAt(i);
				if (ConView != null) {
					final Holder mHolder = (Holder) ConView.getTag();
					if (mHolder != null) {
						if (i == position) {
							mHolder.maskImage.setImageResource(R.drawable.ic_radio_checked);
							if (mCardList.get(i).card_name.equals("iDEAL")){
								findViewById(R.id.checkout_select_bank_layout).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.checkout_select_bank_layout).setVisibility(View.INVISIBLE);
							}
						} else {
							mHolder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Base adapter for the bank dialog: it holds the list and answers count and item lookups,
	 * while the anonymous subclass supplies the row and header views.
	 */
	abstract class ValueSelectAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {
        
        private ArrayList<T> mValueList = null;

        public ValueSelectAdapter(Context context, ArrayList<T> categoryList) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the address editor started in onClick are handled. A CallbackModel
		// extra goes to onDoCallBack, and otherwise the billing addresses are reloaded.
		if(requestCode==RESULT_FIRST_USER && resultCode==RESULT_OK){
			if(data!=null && data.getSerializableExtra("update_callback")!=null){
				final CallbackModel callbackModel = (CallbackModel)data.getSerializableExtra("update_callback");
				if(callbackModel!=null){
					onDoCallBack(callbackModel);
					return;
				}
			}
			loadBillFormatAddress();
		}
	}
	
	/**
	 * 请求账单地址
	 */
	private void loadBillFormatAddress(){
		// The reply arrives as TYPE_USER_BILL_FORMAT_ADDRESSES_GET, and only the first address of
		// the returned list is shown.
		final AddressesRequest addressesRequest = new AddressesRequest(RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET, this);
		addressesRequest.get(1,200);
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// Every success restores the back button and hides the loading view before dispatching on
		// the request type.
		setBackButtonState(true);
		hideProgressBar();
		mLoadingInfoView.setVisibility(View.GONE);
		switch (requestType) {
		case TYPE_CHECKOUT_PAYMENT_DETAIL_GET: {
			if(result instanceof CreditcardBillingDetail){
				// The first address of the detail becomes the shown one; a result of any other
				// type closes the activity.
				mCreditcardBillingDetail = (CreditcardBillingDetail) result;
				mAddressFormat = mCreditcardBillingDetail.mAddressFormatList.get(0);
				setCheckOutData();
			}else{
				finish();
			}
			break;
		}
		case TYPE_USER_BILL_FORMAT_ADDRESSES_GET: {
			if(result!=null){
				@SuppressWarnings("unchecked")
				final ArrayList<AddressFormat> AddressFormatList = (ArrayList<AddressFormat>)result;
				mAddressFormat = AddressFormatList.get(0);
				setAddress();
			}
			break;
		}
		case TYPE_CHECKOUT_GC_IFRAME_GET: {
			// Continue is re-enabled before routing, so a failed gateway reply leaves it usable
			// for another try.
			mContinueButton.setClickable(true);
			mContinueButton.setEnabled(true);
			if(result!=null){
				// The URL request answers with either a CallbackModel, which is handled like an
				// editor callback, or a GCUrlModel.
				if(result instanceof CallbackModel){
					onDoCallBack((CallbackModel)result);
				}else{
					goToGCpaymentUrl((GCUrlModel)result);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * A callback naming the checkout detail API resets the cart's preorder ids, shows the server
	 * message or a generic failure text, and goes to the order screen. Any other callback only
	 * reloads the billing addresses.
	 */
	private void onDoCallBack(CallbackModel callbackModel){
		if(callbackModel==null){
			loadBillFormatAddress();
			return;
		}
		if(callbackModel.api.contains("vela.checkout.detail.get")){
			// An id of "1234" sets both cart ids to 1234, while null or empty resets both to 0;
			// non-numeric text makes Integer.parseInt throw NumberFormatException.
			if(callbackModel.unique_preorder_id!=null && !"".equals(callbackModel.unique_preorder_id)){
				final int preorderid=Integer.parseInt(callbackModel.unique_preorder_id);
				ShoppingCartFragment.reSetUnPreorderId(preorderid);
				ShoppingCartFragment.reSetCartId(preorderid);
			}else{
				ShoppingCartFragment.reSetUnPreorderId(0);
				ShoppingCartFragment.reSetCartId(0);
			}
			// The literal text "null" counts as no message, so the generic failure string is shown
			// instead.
			if (!TextUtils.isEmpty(callbackModel.result_message) && !"null".equals(callbackModel.result_message)) {
				Toast.makeText(GCPaymentActivity.this, callbackModel.result_message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(GCPaymentActivity.this, getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
			}
			Intent intent2 = new Intent(GCPaymentActivity.this, ZeusPlaceOrderActivity.class);
			intent2.putExtra("fromType", false);
			// This reads back the static id just set, so it is 0 when the callback carried none.
			intent2.putExtra("unique_preorder_id", ShoppingCartFragment.unique_preorder_id);
			startActivity(intent2);
			overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			finish();
			return;
		}
		
		loadBillFormatAddress();
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// Failures re-enable back and continue for every request type. The result is expected to
		// be a String message and is shown only when it is non-empty.
		setBackButtonState(true);
		mContinueButton.setClickable(true);
		mContinueButton.setEnabled(true);
		if(result!=null && !TextUtils.isEmpty((String)result)){
			final String str = (String)result;
			Toast.makeText(GCPaymentActivity.this, str, Toast.LENGTH_LONG).show();
		}

		hideProgressBar();
		mLoadingInfoView.setVisibility(View.GONE);
	}

}
