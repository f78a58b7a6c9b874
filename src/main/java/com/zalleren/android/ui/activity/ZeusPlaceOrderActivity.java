/*
 * Shows a checkout and keeps it in step with the server. onCreate loads the first detail, through
 * the PayPal Express request when "fromType" is set, and every detail arriving in onSuccess goes
 * through bind, which rebuilds all sections and stores the detail in mDetail. A user change
 * reaches update through onClick, the two onCheckedChanged listeners or the address result; update
 * resends the current selections with the one changed value, and the answer is bound again.
 * mBinding silences the listeners while bind sets checks, so redrawing sends no requests.
 * Submitting passes mDetail to PlaceorderRequest, and onPlaced opens the payment or success
 * screen, or goes to onCallback when the server redirects.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Address;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.CheckOut.PayPalDetail;
import com.zalleren.android.model.CheckOut.PaymentMethod;
import com.zalleren.android.model.CheckOut.ZeusCheckoutDetailModel;
import com.zalleren.android.model.CheckOut.ZeusLimitRewardItem;
import com.zalleren.android.model.CheckOut.ZeusShippingMethod;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.PayPalExpressZeusDetailRequest;
import com.zalleren.android.request.checkout.PlaceorderRequest;
import com.zalleren.android.request.checkout.ZeusCheckOutDetailRequest;
import com.zalleren.android.request.checkout.ZeusCheckoutLimitRewardUpdateRequest;
import com.zalleren.android.request.checkout.ZeusInsuranceDutyAndTaxRequest;
import com.zalleren.android.request.checkout.ZeusPaymentMethodRequest;
import com.zalleren.android.request.checkout.ZeusShippingAddressRequest;
import com.zalleren.android.request.checkout.ZeusShippingCouponRemoveRequest;
import com.zalleren.android.request.checkout.ZeusShippingCouponUpdateRequest;
import com.zalleren.android.request.checkout.ZeusShippingInsuranceRequest;
import com.zalleren.android.request.checkout.ZeusShippingMethodRequest;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Native checkout: loads the checkout of the cart or preorder ("unique_preorder_id"; with "fromType"
 * true the PayPal Express return of "paypal_ec_token"), lets the buyer change address, shipping
 * method, insurances, coupon, store credit/reward and payment method (each change is answered with
 * the updated checkout), then places the order and hands it to the payment the server asks for.
 */
public class ZeusPlaceOrderActivity extends SwipeBackBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code of the address list, matched in onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 1;

    /**
     * The checkout last bound; it is null until the first load, and update, the submit click and
     * onFailure all check for that.
     */
    private ZeusCheckoutDetailModel mDetail;
    /**
     * Sent with every request; it starts from the extra, or from ShoppingCartFragment's static
     * value when the extra is absent, and is replaced by a digits-only id from a bound detail or a
     * callback.
     */
    private int mUniquePreorderId;
    /**
     * The store credit choice is held here, set by the credit checkbox, sent with every update and
     * with the order, and put back on the checkbox by bind.
     */
    private boolean mUseCredit;
    /** True while views are filled from mDetail, so their listeners send no update. */
    private boolean mBinding;
    /**
     * "currency price" of the ot_total line, passed to the card payment screens; it stays "" when
     * no such line has been bound.
     */
    private String mGrandTotal = "";

    private TextView mAddress;
    private LinearLayout mItems;
    private RadioGroup mShipping;
    private RadioGroup mLimitRewards;
    private RadioGroup mPayment;
    private CheckBox mInsurance;
    private CheckBox mDuty;
    private CheckBox mCredit;
    private EditText mCoupon;
    private Button mCouponBtn;
    private TextView mTotals;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zeus_place_order);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        mAddress = findViewById(R.id.place_order_address);
        mItems = findViewById(R.id.place_order_items);
        mShipping = findViewById(R.id.place_order_shipping);
        mLimitRewards = findViewById(R.id.place_order_limit_rewards);
        mPayment = findViewById(R.id.place_order_payment);
        mInsurance = findViewById(R.id.place_order_insurance);
        mDuty = findViewById(R.id.place_order_duty);
        mCredit = findViewById(R.id.place_order_credit);
        mCoupon = findViewById(R.id.place_order_coupon);
        mCouponBtn = findViewById(R.id.place_order_coupon_btn);
        mTotals = findViewById(R.id.place_order_totals);
        mSubmit = findViewById(R.id.place_order_submit);
        mAddress.setOnClickListener(this);
        mCouponBtn.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mShipping.setOnCheckedChangeListener(this);
        mLimitRewards.setOnCheckedChangeListener(this);
        mPayment.setOnCheckedChangeListener(this);
        mInsurance.setOnCheckedChangeListener(this);
        mDuty.setOnCheckedChangeListener(this);
        mCredit.setOnCheckedChangeListener(this);

        Intent intent = getIntent();
        mUniquePreorderId = intent.getIntExtra("unique_preorder_id", ShoppingCartFragment.unique_preorder_id);
        showProgressBar();
        // With "fromType" true the first detail comes from the PayPal Express token instead of the
        // plain checkout request.
        if (intent.getBooleanExtra("fromType", false)) {
            new PayPalExpressZeusDetailRequest(this).get(intent.getStringExtra("paypal_ec_token"),
                    mUniquePreorderId, 0, false, isSmAlternative());
        } else {
            loadDetail();
        }
    }

    /**
     * A stored feature flag that defaults to false and is sent with every checkout request.
     */
    private static boolean isSmAlternative() {
        return FileUtil.loadBoolean("feature_ab_shipmethod_alternative", false);
    }

    private void loadDetail() {
        new ZeusCheckOutDetailRequest(this).get(mUniquePreorderId, 0, false, false, isSmAlternative());
    }

    /** Sends one checkout change; the other selections go along as they stand. */
    private void update(int what, String value) {
        // Without a bound checkout there is no current state to send, so the change is ignored.
        if (mDetail == null) {
            return;
        }
        showProgressBar();
        // The duty flag comes from the last detail, while insurance and tax are read from the
        // checkboxes, so a box the user just toggled goes out with its new state.
        boolean duty = Boolean.TRUE.equals(mDetail.shipping_duty_selected);
        boolean insurance = mInsurance.isChecked();
        boolean tax = mDuty.isChecked();
        String sm = mDetail.selected_shipping_method_code;
        // The current reward snapshot id, as text, is resent unchanged unless the reward itself is
        // what changed.
        String snapshot = String.valueOf(mDetail.selected_limit_reward_snapshot_id);
        boolean alt = isSmAlternative();
        if (what == R.id.place_order_address) {
            // Here value is an address book id that onActivityResult has already checked to be
            // digits only.
            new ZeusShippingAddressRequest(this).get(duty, insurance, false, mUseCredit,
                    Integer.parseInt(value), snapshot, tax, mUniquePreorderId, alt);
        } else if (what == R.id.place_order_shipping) {
            new ZeusShippingMethodRequest(this).get(duty, insurance, false, mUseCredit, value, snapshot, tax,
                    mUniquePreorderId, alt);
        } else if (what == R.id.place_order_insurance) {
            new ZeusShippingInsuranceRequest(this).get(duty, insurance, false, mUseCredit, sm, snapshot, tax,
                    mUniquePreorderId, alt);
        } else if (what == R.id.place_order_duty) {
            new ZeusInsuranceDutyAndTaxRequest(this).get(duty, insurance, false, mUseCredit, sm, snapshot, tax,
                    mUniquePreorderId, alt);
        } else if (what == R.id.place_order_payment) {
            new ZeusPaymentMethodRequest(this).get(duty, insurance, false, mUseCredit, value, snapshot, tax,
                    mUniquePreorderId, alt);
        } else if (what == R.id.place_order_coupon) {
            // The typed code is applied here; the branch below removes the code already selected.
            new ZeusShippingCouponUpdateRequest(this).get(value, duty, insurance, false, mUseCredit, snapshot,
                    tax, mUniquePreorderId, alt);
        } else if (what == R.id.place_order_coupon_btn) {
            new ZeusShippingCouponRemoveRequest(this).get(value, duty, insurance, false, mUseCredit, snapshot,
                    tax, mUniquePreorderId, alt);
        } else {
            // Every other id lands here, including the credit checkbox, which passes null so that
            // the current snapshot is resent along with the new mUseCredit.
            new ZeusCheckoutLimitRewardUpdateRequest(this).get(duty, insurance, false, mUseCredit, sm,
                    value == null ? snapshot : value, tax, mUniquePreorderId, alt);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.place_order_address) {
            startActivityForResult(new Intent(this, ShipAddressListActivity.class), REQUEST_ADDRESS);
        } else if (v.getId() == R.id.place_order_coupon_btn) {
            // The button toggles: with a coupon already applied it removes that coupon, otherwise
            // it applies the trimmed typed text, and an empty field does nothing.
            String selected = mDetail == null ? null : mDetail.selected_coupon_code;
            if (!TextUtils.isEmpty(selected)) {
                update(R.id.place_order_coupon_btn, selected);
            } else if (mCoupon.getText().toString().trim().length() > 0) {
                update(R.id.place_order_coupon, mCoupon.getText().toString().trim());
            }
        } else if (mDetail != null) {
            showProgressBar();
            // Insurance and duty go as 1 or 0, credit counts only when the checkout offers it, and
            // the reward flag is true for any positive snapshot id.
            new PlaceorderRequest(this).get(mDetail, mInsurance.isChecked() ? 1 : 0, mDuty.isChecked() ? 1 : 0,
                    mUseCredit && mDetail.storeCredits != null, mDetail.selected_limit_reward_snapshot_id > 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // After a cleared group checkedId is -1, which finds no view, so no update is sent.
        View checked = group.findViewById(checkedId);
        if (!mBinding && checked != null) {
            // The tag set in addChoice (a shipping, payment or reward code) is the value sent.
            update(group.getId(), (String) checked.getTag());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (mBinding) {
            return;
        }
        // The credit flag is stored before update runs so that the request carries the new state.
        if (button == mCredit) {
            mUseCredit = isChecked;
        }
        update(button.getId(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            Address address = (Address) data.getSerializableExtra("SelectKey");
            // Only digits-only ids pass, because update parses the value as an int.
            if (address != null && TextUtils.isDigitsOnly(address.address_book_id)) {
                update(R.id.place_order_address, address.address_book_id);
            }
        }
    }

    /**
     * Called only from bind while mBinding is true, so group.check here sends no update.
     */
    private void addChoice(RadioGroup group, String tag, String text, boolean checked) {
        // The group gives the row an id of its own as it is added.
        RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_place_order_choice, group, false);
        button.setTag(tag);
        button.setText(text);
        group.addView(button);
        if (checked) {
            group.check(button.getId());
        }
    }

    /** The chosen options, from the JSON array text of the line, e.g. "Color - Red, Size - S". */
    private static String skus(String json) {
        try {
            JSONArray options = new JSONArray(json);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < options.length(); i++) {
                text.append(i > 0 ? ", " : "").append(options.optString(i));
            }
            return text.toString();
        } catch (JSONException e) {
            // Text that is not a JSON array is shown as it came.
            return json;
        }
    }

    private void bind(ZeusCheckoutDetailModel d) {
        mDetail = d;
        // Set before any view changes and cleared on the last line, so every setChecked and check
        // below stays silent.
        mBinding = true;
        // A digits-only preorder id in the detail replaces the current one for later requests.
        if (!TextUtils.isEmpty(d.unique_preorder_id) && TextUtils.isDigitsOnly(d.unique_preorder_id)) {
            mUniquePreorderId = Integer.parseInt(d.unique_preorder_id);
        }
        AddressFormat address = null;
        // The first address is a fallback, replaced by the one whose id matches the selected id:
        // with [A, B, C] and B selected the result is B, with no match it is A, and with an empty
        // list the no-address text shows and submit is disabled.
        for (AddressFormat a : d.mAddressFormatList) {
            if (address == null || a.address_book_id.equals(d.selected_shipping_address_id)) {
                address = a;
            }
        }
        mAddress.setText(address == null ? getString(R.string.place_order_no_address)
                : address.full_name + "\n" + address.full_address + " " + address.full_address_extra + "\n"
                + address.country_title + "\n" + address.full_phone);

        mItems.removeAllViews();
        for (CartItem item : d.mCartItemList) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_place_order_line, mItems, false);
            // Each row shows the name, then the options when present, then a line such as "2 x USD
            // 9.99".
            row.setText(item.item_name + (TextUtils.isEmpty(item.display_skus) ? "" : "\n" + skus(item.display_skus))
                    + "\n" + item.item_qty + " x " + item.currency + " " + item.sale_price);
            mItems.addView(row);
        }

        mShipping.removeAllViews();
        // Local methods come first, then the China ones; the method whose code equals the selected
        // code is checked.
        ArrayList<ZeusShippingMethod> methods = new ArrayList<ZeusShippingMethod>(d.mLocalShippingMethodList);
        methods.addAll(d.mChinaShippingMethodList);
        for (ZeusShippingMethod m : methods) {
            addChoice(mShipping, m.sm_code, m.title + "  " + m.currency + " " + m.price,
                    m.sm_code.equals(d.selected_shipping_method_code));
        }

        // The insurance and duty boxes show only when the checkout offers them.
        mInsurance.setVisibility(d.shipping_insurances == null ? View.GONE : View.VISIBLE);
        if (d.shipping_insurances != null) {
            mInsurance.setText(d.shipping_insurances.title + "  " + d.shipping_insurances.currency + " "
                    + d.shipping_insurances.price);
            mInsurance.setChecked(Boolean.TRUE.equals(d.shipping_insurance_selected));
        }
        mDuty.setVisibility(d.mInsurancesDutyAndTax == null ? View.GONE : View.VISIBLE);
        if (d.mInsurancesDutyAndTax != null) {
            mDuty.setText(d.mInsurancesDutyAndTax.title + "  " + d.mInsurancesDutyAndTax.currency + " "
                    + d.mInsurancesDutyAndTax.price);
            mDuty.setChecked(Boolean.TRUE.equals(d.insurancesDutyAndTaxSelected));
        }

        // An applied coupon locks the field and turns the button into remove, which is the case
        // onClick tests first.
        boolean hasCoupon = !TextUtils.isEmpty(d.selected_coupon_code);
        mCoupon.setText(hasCoupon ? d.selected_coupon_code : "");
        mCoupon.setEnabled(!hasCoupon);
        mCouponBtn.setText(hasCoupon ? R.string.place_order_coupon_remove : R.string.place_order_coupon_apply);

        mCredit.setVisibility(d.storeCredits == null ? View.GONE : View.VISIBLE);
        if (d.storeCredits != null) {
            mCredit.setText(getString(R.string.place_order_use_credit, d.storeCredits.currency,
                    d.storeCredits.storecredit_used_currency_value));
            // The checked state is restored from mUseCredit rather than from the detail.
            mCredit.setChecked(mUseCredit);
        }
        mLimitRewards.removeAllViews();
        // When rewards exist, a "no reward" row tagged "0" comes first and is checked for a
        // snapshot id of 0 or less; choosing it sends "0".
        if (!d.mLimitRewardsList.isEmpty()) {
            addChoice(mLimitRewards, "0", getString(R.string.place_order_no_reward),
                    d.selected_limit_reward_snapshot_id <= 0);
            for (ZeusLimitRewardItem r : d.mLimitRewardsList) {
                addChoice(mLimitRewards, String.valueOf(r.snapshot_id),
                        getString(R.string.place_order_reward, r.currency, r.amount, r.limit_amount),
                        r.snapshot_id == d.selected_limit_reward_snapshot_id);
            }
        }

        mPayment.removeAllViews();
        for (PaymentMethod p : d.mPaymentMethodList) {
            addChoice(mPayment, p.pm_code, p.title, p.pm_code.equals(d.selected_payment_method_code));
        }

        StringBuilder totals = new StringBuilder();
        // Each total goes on its own line, and the ot_total line is also kept as mGrandTotal for
        // the card payment screens.
        for (OrderTotal t : d.OrderTotalList) {
            totals.append(totals.length() > 0 ? "\n" : "").append(t.title).append("  ").append(t.currency)
                    .append(" ").append(t.price);
            if ("ot_total".equals(t.ot_id)) {
                mGrandTotal = t.currency + " " + t.price;
            }
        }
        mTotals.setText(totals);
        // Submit needs an address that is not marked invalid (a null flag counts as valid), plus a
        // chosen shipping method and payment method.
        mSubmit.setEnabled(address != null && !Boolean.FALSE.equals(d.isValidAddress)
                && !TextUtils.isEmpty(d.selected_shipping_method_code)
                && !TextUtils.isEmpty(d.selected_payment_method_code));
        mBinding = false;
    }

    /** The server sends the buyer elsewhere: back to the cart, or to a reloaded checkout. */
    private void onCallback(CallbackModel c) {
        // The message is shown unless it is empty or the literal text "null".
        if (!TextUtils.isEmpty(c.result_message) && !"null".equals(c.result_message)) {
            ToastUtil.showMessage(this, c.result_message);
        }
        String api = c.api == null ? "" : c.api;
        // Items with invalid attributes, or an api naming the shopping cart, send the buyer back
        // to the cart, with the item list when present.
        if (c.itemsWithInvalidAttributes != null || api.contains("shoppingcart")) {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            if (c.itemsWithInvalidAttributes != null) {
                intent.putExtra("itemsWithInvalidAttributes", c.itemsWithInvalidAttributes);
            }
            startActivity(intent);
            finish();
        } else if (api.contains("checkout.detail") && !TextUtils.isEmpty(c.unique_preorder_id)
                && TextUtils.isDigitsOnly(c.unique_preorder_id)
                && Integer.parseInt(c.unique_preorder_id) != mUniquePreorderId) {
            mUniquePreorderId = Integer.parseInt(c.unique_preorder_id);
            ShoppingCartFragment.reSetUnPreorderId(mUniquePreorderId);
            showProgressBar();
            loadDetail();
        } else if (mDetail != null) {
            bind(mDetail);
        } else {
            finish();
        }
    }

    /** Hands a placed order to the payment the server chose, or to the confirmation. */
    private void onPlaced(Object result) {
        Intent intent;
        if (result instanceof CheckoutSuccessDetail) {
            // A finished order clears the cart's preorder id to 0.
            ShoppingCartFragment.reSetUnPreorderId(0);
            intent = new Intent(this, CheckoutSuccessActivity.class);
            intent.putExtra("from_type", "creidcart");
            intent.putExtra("success_data", (CheckoutSuccessDetail) result);
        } else if (result instanceof PayPalDetail) {
            PayPalDetail paypal = (PayPalDetail) result;
            intent = new Intent(this, PayPalWebViewActivity.class);
            intent.putExtra("url", paypal.paypal_url);
            intent.putExtra("paypal_return_url", paypal.return_url);
            intent.putExtra("paypal_cancel_url", paypal.cancel_url);
            intent.putExtra("fromType", "placeOrder");
            intent.putExtra("checkoutsessionkey", mDetail.checkout_sessionkey);
            intent.putExtra("title", getString(R.string.place_order_paypal));
        } else if (result instanceof CreditcardBillingDetail) {
            CreditcardBillingDetail card = (CreditcardBillingDetail) result;
            String api = card.api == null ? "" : card.api;
            // The api is tested for these fragments in this order: an api containing ".gc." gives
            // globalcollect, and one matching none of them gives cybersource. Realtimebank,
            // globalcollect and astropay get their own screens, and every other code, wordpay and
            // ebanx_credit included, goes to the Cybersource screen with pm_code telling it which.
            String pm = api.contains(".realtime.") ? "realtimebank" : api.contains(".gc.") ? "globalcollect"
                    : api.contains(".astropay.") ? "astropay" : api.contains(".wordpay.") ? "wordpay"
                    : api.contains(".ebanx.") ? "ebanx_credit" : "cybersource";
            intent = new Intent(this, "realtimebank".equals(pm) ? GCPaymentActivity.class
                    : "globalcollect".equals(pm) ? GlobalCollectPaymentActivity.class
                    : "astropay".equals(pm) ? AstropayPaymentActivity.class : CybersourcePaymentActivity.class);
            boolean hasId = !TextUtils.isEmpty(card.unique_preorder_id) && TextUtils.isDigitsOnly(card.unique_preorder_id);
            // The response's preorder id is used when it is digits only, and the current one
            // otherwise.
            intent.putExtra("unique_preorder_id", hasId ? Integer.parseInt(card.unique_preorder_id) : mUniquePreorderId);
            intent.putExtra("pm_code", pm);
            intent.putExtra("grand_total", mGrandTotal);
            intent.putExtra("checkoutsessionkey", mDetail.checkout_sessionkey);
        } else if (result instanceof CallbackModel) {
            onCallback((CallbackModel) result);
            return;
        } else {
            ToastUtil.showMessage(this, getString(R.string.place_order_failed));
            return;
        }
        // Every handed-off payment or success screen replaces this activity.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        // Only the order result is routed by request type; other answers are routed by their
        // class.
        if (requestType == RequestType.TYPE_PLACEORDER_GET) {
            onPlaced(result);
        } else if (result instanceof ZeusCheckoutDetailModel) {
            bind((ZeusCheckoutDetailModel) result);
            // Each bound detail also toasts its result_message.
            ToastUtil.showMessage(this, mDetail.result_message);
        } else if (result instanceof CallbackModel) {
            onCallback((CallbackModel) result);
        } else {
            // An answer of an unexpected type is treated as a failure.
            onFailure(requestType, getString(R.string.place_order_load_failed));
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        super.onFailure(requestType, response);
        // Failing before the first detail closes the screen; later, the last detail is rebound so
        // that the views match the server again.
        if (mDetail == null) {
            finish();
        } else {
            bind(mDetail);
        }
    }
}
