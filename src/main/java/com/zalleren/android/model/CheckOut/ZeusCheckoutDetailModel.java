/*
 * Mutable container for a checkout page in the Zeus flow. It mirrors CheckoutDetailModel but
 * splits shipping methods into local and China lists, each with a recommended-module string, and
 * adds VAT figures, a package type and a separate-shipment flag. Fields are public and set
 * elsewhere; lists start empty, and Boolean and object fields start null.
 */
package com.zalleren.android.model.CheckOut;

import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.InsuranceDutyAndTax;
import com.zalleren.android.model.MaxDutyInsuranceCompensation;
import com.zalleren.android.model.Order.Coupon;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.Order.ZeusStoreCredits;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;

import java.util.ArrayList;

public class ZeusCheckoutDetailModel {

	public ArrayList<CartItem> mCartItemList = new ArrayList<CartItem>();

	public String total_items_count;

	public String selected_shipping_method_code;

	public String selected_payment_method_code;
	
	public String shipping_code;

	public String selected_shipping_address_id;

	public String selected_coupon_code;

	/**
	 * A long here, defaulting to 0, where CheckoutDetailModel uses a String.
	 */
	public long selected_limit_reward_snapshot_id;

	public String selected_country_id;

	public String unique_preorder_id;

	public String checkout_sessionkey;

	public ArrayList<Coupon> mCouponList = new ArrayList<Coupon>();

	public ArrayList<AddressFormat> mAddressFormatList = new ArrayList<AddressFormat>();

	public ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<PaymentMethod>();

	public ArrayList<OrderTotal> OrderTotalList = new ArrayList<OrderTotal>();

	public MaxDutyInsuranceCompensation mMaxDutyInsuranceCompensation;

	public ArrayList<String> shipping_duties = new ArrayList<String>();

	public InsuranceDutyAndTax mInsurancesDutyAndTax;

	public ShippingInsurance shipping_insurances;

	/**
	 * Boolean here and null until set, while CheckoutDetailModel uses an int that starts at 1.
	 */
	public Boolean shipping_insurance_selected;

	public Boolean shipping_duty_selected;

	public Boolean isValidAddress;

	public Boolean insurancesDutyAndTaxSelected;

	public String result_message;
	
	public ZeusStoreCredits storeCredits;

	public String checkout_token;

	public ShopingCartListRequest.Message messages;


	public ArrayList<ZeusShippingMethod> mLocalShippingMethodList = new ArrayList<ZeusShippingMethod>();
	public ArrayList<ZeusShippingMethod> mChinaShippingMethodList = new ArrayList<ZeusShippingMethod>();

	/**
	 * Boxed, so null until set; unboxing it while unset throws.
	 */
	public Boolean isSeperateChecked;

	public String localRecommendShippingModule;

	public String recommendShippingModule;

	public String local_package_text;

	public String vat_total;

	public String current_ot_total;

	public String vat_total_usd;

	public String vat_description;

	public String vat_currency;

	public String package_type;

	public ArrayList<ZeusLimitRewardItem> mLimitRewardsList = new ArrayList<ZeusLimitRewardItem>();

}
