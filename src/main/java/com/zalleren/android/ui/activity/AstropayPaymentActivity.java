/*
 * Screen for paying a preorder through Astropay. It loads the payment detail, shows the billing
 * address and a grid of selectable cards, and on Continue requests a payment URL that it opens in
 * a web-view activity. Requests use the activity as listener, and onSuccess branches on the
 * request type to fill the address, build the card grid or follow the returned URL. The selected
 * card index lives in the field Pos, which the adapter writes on a tap and getIframeUrl reads, so
 * the payment detail must have arrived before Continue is pressed.
 */
package com.zalleren.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.AstropayModel;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.AstropayUrlGet;
import com.zalleren.android.request.checkout.PaymentDetailRequest;
import com.zalleren.android.ui.widget.AutoHeightGridView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

public class AstropayPaymentActivity extends SwipeBackBaseActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {

    private static final ILogger logger = LoggerFactory.getLogger("AstropayPaymentActivity");
    private TextView mTitle = null;
    private String currentPayment; // current payment code

    /**
     * Preorder id from the unique_preorder_id extra or from saved state, 0 when absent; both the
     * detail request and the URL request send it.
     */
    private int mUniquePreorderId = 0;

    private AddressFormat mAddressFormat;
    private TextView mNameText;
    private TextView mAddressText;
    private TextView mCountryText;
    private TextView mPhoneText;
    private AutoHeightGridView mCardGrid;
    private Button mContinueButton;
    private String grandTotalText = "";
    /**
     * Card id of the current selection, written by the adapter; getIframeUrl reads the id from the
     * card list at Pos instead.
     */
    private String mCardid;
    private TextView mGrandTotalText;
    LoadingInfoView mLoadingInfoView = null;
    private RelativeLayout mShipAddressLayout;
    private CheckOutListAdapter mCheckOutListAdapter;
    private CreditcardBillingDetail mCreditcardBillingDetail;
    /**
     * Read from the launching intent on every create rather than from saved state, and passed on
     * to the web-view activity.
     */
    private String mCheckoutsessionkey;
    private String mRequestUrl = "";
    /**
     * Name of the selected card, used as the web-view title; it also decides whether the iDEAL
     * info row is shown.
     */
    private String mCardName;
    private Dialog mPopDialog = null;

    /**
     * Back closes the screen with a left-to-right slide; setBackButtonState turns this button on
     * and off.
     */
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            AstropayPaymentActivity.this.overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astropay_payment);
        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.astropay_title));
        // Read data from the intent or the saved instance state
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

        // With no payment code there is nothing to request detail for, so the screen is closed.
        if (currentPayment == null || currentPayment.equalsIgnoreCase("")) {
            finish();
        }

        mCheckoutsessionkey = getIntent().getStringExtra("checkoutsessionkey");
        logger.v("  currentPayment = " + currentPayment);
        mNameText = findViewById(R.id.name_text);
        mAddressText = findViewById(R.id.address_text);
        mCountryText = findViewById(R.id.country_text);
        TextView contactName = findViewById(R.id.contact_name);
        contactName.setText(mResources.getString(R.string.payment_phone_number) + ":");
        mCardGrid = findViewById(R.id.cards_grid);
        mPhoneText = findViewById(R.id.phone_text);

        mLoadingInfoView = findViewById(R.id.loading_info_view);
        mLoadingInfoView.setRefreshListener(this);

        mContinueButton = findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
        mGrandTotalText = findViewById(R.id.confirm_order_grandtotal);
        mGrandTotalText.setText(grandTotalText);

        findViewById(R.id.title_back_button).setOnClickListener(mBackListener);
        mShipAddressLayout = findViewById(R.id.ship_address_layout);
        mShipAddressLayout.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the hidden opt_layout row still takes up its space.
        findViewById(R.id.opt_layout).setVisibility(View.INVISIBLE);

        // First load; the reply comes back through onSuccess as TYPE_CHECKOUT_PAYMENT_DETAIL_GET.
        getPaymentDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                // Continue stays disabled until the URL request answers in onSuccess or onFailure,
                // so repeated taps cannot send several requests.
                mContinueButton.setClickable(false);
                mContinueButton.setEnabled(false);
                getIframeUrl();
                break;
            case R.id.ship_address_layout:
                // Nothing happens until the payment detail has loaded. The detail's first address
                // is sent for editing, and request code 1 ties the result back to
                // onActivityResult.
                if (mCreditcardBillingDetail != null) {
                    Intent intent = new Intent(AstropayPaymentActivity.this, AddressActivity.class);
                    intent.putExtra("type", "type_atropay");
                    intent.putExtra("unique_preorder_id", mCreditcardBillingDetail.unique_preorder_id);
                    intent.putExtra("billing_address_id", mCreditcardBillingDetail.billing_address_id);
                    intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
                    intent.putExtra("EditAddress", mCreditcardBillingDetail.mAddressFormatList.get(0));
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit from AddressActivity reloads the detail, which refreshes the
        // address and the cards together.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getPaymentDetail();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three values onCreate restores; the checkout session key is not among them
        // because it is read from the intent again.
        outState.putInt("unique_preorder_id", mUniquePreorderId);
        outState.putString("pm_code", currentPayment);
        outState.putString("grand_total", grandTotalText);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both result callbacks call this with true, so back works again after any reply.
     */
    private void setBackButtonState(boolean state) {
        findViewById(R.id.title_back_button).setClickable(state);
        findViewById(R.id.title_back_button).setEnabled(state);
    }


    /**
     * Starts the payment-detail request for currentPayment and shows the loading view until a
     * callback hides it.
     */
    private void getPaymentDetail() {
        PaymentDetailRequest mPaymentDetailRequest = new PaymentDetailRequest(currentPayment, this);
        mPaymentDetailRequest.get(mUniquePreorderId);
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(RequestType type, Object result) {
        // Every successful reply, whatever its type, re-enables back and hides both progress
        // indicators before the type-specific work.
        setBackButtonState(true);
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);
        switch (type) {
            case TYPE_CHECKOUT_PAYMENT_DETAIL_GET:
                // The instanceof check drops an unexpected payload; the detail's first address
                // becomes the displayed one.
                if (result instanceof CreditcardBillingDetail) {
                    mCreditcardBillingDetail = (CreditcardBillingDetail) result;
                    mAddressFormat = mCreditcardBillingDetail.mAddressFormatList.get(0);
                    setCheckOutData();
                }
                break;
            // Replaces only the displayed address from an address-list reply and leaves the card
            // grid as it is.
            case TYPE_USER_BILL_FORMAT_ADDRESSES_GET:
                if (result != null) {
                    ArrayList<AddressFormat> AddressFormatList = (ArrayList<AddressFormat>) result;
                    mAddressFormat = AddressFormatList.get(0);
                    setAddress();
                }
                break;
            case TYPE_ASTROPAY_URL_GET:
                mContinueButton.setClickable(true);
                mContinueButton.setEnabled(true);
                AstropayModel model = (AstropayModel) result;
                // A returned url comes first. Otherwise a non-empty detail is shown as a long
                // toast, and with neither, nothing visible happens beyond Continue being enabled
                // again.
                if (!TextUtils.isEmpty(model.url)) {
                    goToAstropayUrl(model.url);
                } else if (!TextUtils.isEmpty(model.detail)) {
                    Toast.makeText(AstropayPaymentActivity.this, model.detail, Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Opens the payment page in the web-view activity with the checkout session key and with the
     * selected card name as title.
     */
    private void goToAstropayUrl(String url) {
        Intent intent = new Intent(AstropayPaymentActivity.this, AstropayPaymentWevViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
        intent.putExtra("title", mCardName);
        startActivity(intent);
        overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
    }

    @Override
    public void onFailure(RequestType type, Object result) {
        mContinueButton.setClickable(true);
        mContinueButton.setEnabled(true);
        setBackButtonState(true);
        // The failure payload is treated as a message string; a null or empty one gives no toast.
        if (result != null && !TextUtils.isEmpty((String) result)) {
            String msg = (String) result;
            Toast.makeText(AstropayPaymentActivity.this, msg, Toast.LENGTH_LONG).show();
        }
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);
    }


    /**
     * Runs when the payment detail arrives: the address first, then a fresh adapter for the cards.
     */
    private void setCheckOutData() {
        setAddress();
        setCardList();

    }

    /**
     * Commas in both address lines become spaces, so "12 Main St, Apt 4" shows as "12 Main St  Apt
     * 4", and the extra line is joined with the country title. The address block becomes visible
     * only once an address exists.
     */
    private void setAddress() {
        if (mAddressFormat != null) {
            mNameText.setText(mAddressFormat.full_name);
            if (mAddressFormat.full_address != null) {
                String full_address = mAddressFormat.full_address.replace(",", " ");
                mAddressText.setText(full_address);
            }
            if (mAddressFormat.full_address_extra != null) {
                String full_address_extra = mAddressFormat.full_address_extra.replace(",", " ");
                mCountryText.setText(full_address_extra + " " + mAddressFormat.country_title);
            }
            mPhoneText.setText(mAddressFormat.full_phone);
            mShipAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same adapter is also the grid's item-click listener, so a tap updates the selection it
     * draws.
     */
    private void setCardList() {
        ArrayList<Card> CardList = mCreditcardBillingDetail.mCardList;
        mCheckOutListAdapter = new CheckOutListAdapter(AstropayPaymentActivity.this, CardList);
        mCardGrid.setAdapter(mCheckOutListAdapter);
        mCardGrid.setOnItemClickListener(mCheckOutListAdapter);
    }

    /**
     * Requests the payment URL with the card at index Pos and a return URL built from the host
     * MatchInterfaceFactory gives; the reply arrives as TYPE_ASTROPAY_URL_GET.
     */
    private void getIframeUrl() {
        AstropayUrlGet mAstropayUrlGet = new AstropayUrlGet(this);
        mAstropayUrlGet.get(mUniquePreorderId, mCreditcardBillingDetail.mCardList.get(Pos).card_id, "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/en/checkout/cyber_return");
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * View holder kept in each grid cell's tag, so recycled cells and onItemClick can reach the
     * card image and the radio image.
     */
    private class Holder {
        ImageView cardImage;
        ImageView maskImage;
    }

    /**
     * Adapter and click listener over the card list; the selection index is the outer field Pos,
     * which getIframeUrl shares.
     */
    public class CheckOutListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<Card> mCardList;

        public CheckOutListAdapter(Context context, ArrayList<Card> list) {
            mCardList = list;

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
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Holder mHolder;
            // A holder is inflated and cached only for a new cell; a recycled cell reuses the one
            // in its tag.
            if (convertView == null) {
                mHolder = new Holder();
                convertView = mInflater.inflate(R.layout.item_checkout_list, null);
                mHolder.cardImage = convertView.findViewById(R.id.credit_card);
                mHolder.maskImage = convertView.findViewById(R.id.credit_card_mask);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }

            int resid;
            // Banking cards use cs_<brand>_1 and other cards use cs_<id>, both lower-cased with
            // Locale.ROOT so the device locale cannot change the name; brand "Abc" gives cs_abc_1
            // and id "XY" gives cs_xy.
            if ("banking".equals(mCardList.get(pos).card_class)) {
                resid = AppUtil.getResId("cs_" + mCardList.get(pos).card_brand.toLowerCase(Locale.ROOT) + "_1");
            } else {
                resid = AppUtil.getResId("cs_" + mCardList.get(pos).card_id.toLowerCase(Locale.ROOT));
            }

            // The exact name VISA overrides both choices above.
            if (mCardList.get(pos).card_name.equals("VISA")) {
                resid = AppUtil.getResId("cs_vc");// visa and vc all use one image
            }
            mHolder.cardImage.setBackgroundResource(resid);
            // The radio mark follows Pos, so cells that are redrawn after a tap keep the right
            // state.
            if (Pos == pos) {
                mHolder.maskImage.setImageResource(R.drawable.ic_radio_checked);
            } else {
                mHolder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
            }

            // While the grid has no attached children, the cell being built is drawn as checked
            // and its card becomes the current id and name. The iDEAL info row is shown if that
            // card's name is iDEAL.
            if (parent.getChildCount() < 1) {
                mHolder.maskImage.setImageResource(R.drawable.ic_radio_checked);
                mCardid = mCardList.get(pos).card_id;
                mCardName = mCardList.get(pos).card_name;
                if (mCardName.equals("iDEAL"))
                    findViewById(R.id.ideal_info).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Records the tap in Pos and in the current id and name, then redraws the radio marks
            // of the visible children.
            Pos = pos;
            mCardid = mCardList.get(pos).card_id;
            mCardName = mCardList.get(pos).card_name;
            logger.v("onItemClick - childCount:" + parent.getChildCount() + ",mCardid:" + mCardid);
            // Child index i is compared with the list position, and the two match while the grid
            // is showing from its first item.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View convertView = parent.getChildAt(i);
                if (convertView != null) {
                    Holder mHolder = (Holder) convertView.getTag();
                    if (mHolder != null) {
                        if (i == pos) {
                            mHolder.maskImage.setImageResource(R.drawable.ic_radio_checked);
                        } else {
                            mHolder.maskImage.setImageResource(R.drawable.ic_radio_unchecked);
                        }
                    }
                }
            }
        }
    }

    /**
     * Index of the selected card. It starts at 0, so the first card counts as chosen until a tap,
     * and getView and getIframeUrl read it.
     */
    private int Pos = 0;

}
