/*
 * Mutable, non-serializable container for the state of a checkout page: cart items, the selected
 * shipping, payment, address, coupon, reward and country choices, the lists those choices come
 * from, order totals, duty and insurance data, store credits and messages. Its public fields are
 * written by code outside this class. List fields start empty so callers can add to them without
 * null checks, while object and Boolean fields start null.
 */
package com.zalleren.android.model.CheckOut;

import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.InsuranceDutyAndTax;
import com.zalleren.android.model.MaxDutyInsuranceCompensation;
import com.zalleren.android.model.Order.Coupon;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.Order.StoreCredits;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;

import java.util.ArrayList;

public class CheckoutDetailModel {

	public ArrayList<CartItem> mCartItemList = new ArrayList<CartItem>();

	public String total_items_count;

	public String selected_shipping_method_code;

	public String selected_payment_method_code;

	public String selected_shipping_address_id;

	public String selected_coupon_code;

	public String selected_limit_reward_snapshot_id;

	public String selected_country_id;

	public String unique_preorder_id;

	public String checkout_sessionkey;

	public ArrayList<Coupon> mCouponList = new ArrayList<Coupon>();

	public ArrayList<AddressFormat> mAddressFormatList = new ArrayList<AddressFormat>();

	public ArrayList<ShippingMethod> mShippingMethodList = new ArrayList<ShippingMethod>();

	public ArrayList<LimitRewardItem> mLimitRewardsList = new ArrayList<LimitRewardItem>();

	public ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<PaymentMethod>();

	public ArrayList<OrderTotal> OrderTotalList = new ArrayList<OrderTotal>();

	public MaxDutyInsuranceCompensation mMaxDutyInsuranceCompensation;

	public ArrayList<String> shipping_duties = new ArrayList<String>();

	public InsuranceDutyAndTax mInsurancesDutyAndTax;

	public ShippingInsurance shipping_insurances;

	/**
	 * Starts at 1 rather than 0; ZeusCheckoutDetailModel keeps the same flag as a Boolean instead.
	 */
	public int shipping_insurance_selected = 1;

	/**
	 * Boxed Boolean, so it stays null until set, and unboxing it before then throws.
	 */
	public Boolean shipping_duty_selected;

	public Boolean is_show_duty_insurance;

	public Boolean isValidAddress;

	public int insurancesDutyAndTaxSelected;

	public String result_message;
	
	public StoreCredits storeCredits;

	public String checkout_token;

	public ShopingCartListRequest.Message messages;
}
