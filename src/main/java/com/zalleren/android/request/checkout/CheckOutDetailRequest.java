/*
 * Fetches the checkout detail for a preorder or for the cart and parses the reply into either a
 * CallbackModel or a CheckoutDetailModel. get sets the ids and the from_cart flag and sends a GET,
 * and parseSuccessResult delegates to the static parserCheckOutModel, which other code can also
 * call on a raw JSON result. A reply carrying a callback object yields a CallbackModel naming the
 * API to call next. Otherwise the checkout_detail object is unpacked field by field into the
 * model's scalars and lists, and a missing checkout_detail or any parse exception makes the parser
 * return null.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutDetailModel;
import com.zalleren.android.model.CheckOut.LimitRewardItem;
import com.zalleren.android.model.CheckOut.PaymentMethod;
import com.zalleren.android.model.CheckOut.ShippingInsurance;
import com.zalleren.android.model.CheckOut.ShippingMethod;
import com.zalleren.android.model.InsuranceDutyAndTax;
import com.zalleren.android.model.MaxDutyInsuranceCompensation;
import com.zalleren.android.model.Order.Coupon;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.Order.StoreCredits;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutDetailRequest  extends VelaJsonObjectRequest{

    private static final ILogger logger = LoggerFactory.getLogger("CheckOutDetailRequest");


    public CheckOutDetailRequest(RequestResultListener requestResultListener) {
        super(RequestType.TYPE_CHECKOUT_DETAIL_GET, requestResultListener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.detail.get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        // The listener receives whatever the static parser returns, which may be null.
        return parserCheckOutModel(result);
    }


    /**
     * from_cart is derived from the preorder id: get(0, 5) sends from_cart=1 and get(123, 0) sends
     * from_cart=0. Both ids are sent even when they are zero, and is_hd is always 0.
     */
    public void get(int unique_preorder_id, int order_id) {
        addRequiredParam("unique_preorder_id", unique_preorder_id);
        addRequiredParam("order_id", order_id);
        if (unique_preorder_id == 0){
            addRequiredParam("from_cart", 1);
        }else {
            addRequiredParam("from_cart", 0);
        }
        addRequiredParam("is_hd", 0);
        HttpManager.getInstance().get(this);
    }


    /**
     * Returns null for a null result, a CallbackModel when the top-level object has a callback
     * key, and a CheckoutDetailModel when checkout_detail is present. It returns null when
     * checkout_detail is missing or any step throws. result must be a JSONObject, since any other
     * type fails the cast and is caught, giving null.
     */
    public static Object parserCheckOutModel(Object result) {
        Object checkoutDetailModel = null;
        if (result == null) {
            return checkoutDetailModel;
        }
        try {
            CheckoutDetailModel mCheckoutDetailModel = new CheckoutDetailModel();
            JSONObject info = (JSONObject)result;
            // The callback key takes precedence: when both callback and checkout_detail are
            // present, only the callback is parsed.
            if (info.has("callback")) {
                CallbackModel model = new CallbackModel();
                checkoutDetailModel = model;
                // If callback is present but is not a JSON object, optJSONObject gives null and
                // the next line throws into the outer catch, so the parser returns null.
                JSONObject callbackOject = info.optJSONObject("callback");
                String api = callbackOject.optString("api");
                model.api = api;
                JSONObject parametersObject = null;
                try{
                    parametersObject = callbackOject.optJSONObject("parameters");
                    // unique_preorder_id is read as a string, so a numeric id 42 becomes "42"; it
                    // keeps the model's default when parameters is absent.
                    if(parametersObject != null){
                        model.unique_preorder_id = parametersObject.optString("unique_preorder_id");
                    }
                }catch(Exception ex){
                    if(parametersObject != null){
                        try{
                            model.unique_preorder_id = "" + parametersObject.optInt("unique_preorder_id");
                        }catch(Exception ex1){
                            ex1.printStackTrace();
                        }
                    }
                }

                // result_message comes from the callback object here, whereas the detail branch
                // reads it from the top level of the reply.
                model.result_message = callbackOject.optString("result_message");
            } else {
                JSONObject detailData = info.optJSONObject("checkout_detail");
                if (detailData == null) {
                    // Without a checkout_detail object there is nothing to build, so null is
                    // returned directly rather than an empty model.
                    return null;
                }
                // These ids and codes are kept as strings via optString, so a missing key becomes
                // an empty string rather than null.
                String checkout_sessionkey = detailData.optString("checkout_sessionkey");
                String checkout_token = detailData.optString("checkout_token");
                String unique_preorder_id = detailData.optString("unique_preorder_id");
                String total_items_count = detailData.optString("total_items_count");
                String selected_coupon_code = detailData.optString("selected_coupon_code");
                String selected_country_id = detailData.optString("selected_country_id");
                String selected_shipping_address_id = detailData.optString("selected_shipping_address_id");
                String selected_shipping_method_code = detailData.optString("selected_shipping_method_code");



                String result_message = info.optString("result_message");
                JSONArray dutiesArray = detailData.optJSONArray("shipping_duties");
                // Each entry of shipping_duties is appended as a string to the model's list; a
                // missing array leaves that list as the model created it.
                if(dutiesArray != null){
                    int size = dutiesArray.length();
                    for (int i = 0; i < size; i++) {
                        mCheckoutDetailModel.shipping_duties.add(dutiesArray.optString(i));
                    }
                }

                boolean b_show_duty_insurance = detailData.optBoolean("is_show_duty_insurance",false);
                int duty_insurance_selected = 0;
                InsuranceDutyAndTax insuranceDutyAndTax = null;
                MaxDutyInsuranceCompensation maxDutyInsuranceCompensation = null;
                // The duty-insurance selection and its two detail objects are read only when
                // is_show_duty_insurance is true. Otherwise the selection stays 0 and both objects
                // stay null, and either object can also stay null when its own key is missing.
                if(b_show_duty_insurance){
                    duty_insurance_selected = detailData.optInt("duty_insurance_selected");
                    JSONObject insuranceDutyAndTaxJsonObj = detailData.optJSONObject("duty_insurances");
                    if(insuranceDutyAndTaxJsonObj != null){
                        insuranceDutyAndTax = new InsuranceDutyAndTax();
                        insuranceDutyAndTax.di_id = insuranceDutyAndTaxJsonObj.optString("di_id");
                        insuranceDutyAndTax.di_code = insuranceDutyAndTaxJsonObj.optString("di_code");
                        insuranceDutyAndTax.title = insuranceDutyAndTaxJsonObj.optString("title");
                        insuranceDutyAndTax.description = insuranceDutyAndTaxJsonObj.optString("description");
                        insuranceDutyAndTax.price = insuranceDutyAndTaxJsonObj.optString("price");
                        insuranceDutyAndTax.base_price = insuranceDutyAndTaxJsonObj.optString("base_price");
                        insuranceDutyAndTax.currency = insuranceDutyAndTaxJsonObj.optString("currency");
                    }

                    JSONObject maxDutyInsuranceCompensationJsonObj = detailData.optJSONObject("max_duty_insurance_compensation");
                    if(maxDutyInsuranceCompensationJsonObj != null){
                        maxDutyInsuranceCompensation = new MaxDutyInsuranceCompensation();
                        maxDutyInsuranceCompensation.title = maxDutyInsuranceCompensationJsonObj.optString("title");
                        maxDutyInsuranceCompensation.description = maxDutyInsuranceCompensationJsonObj.optString("description");
                        maxDutyInsuranceCompensation.max_compensation_value = maxDutyInsuranceCompensationJsonObj.optString("max_compensation_value");
                        maxDutyInsuranceCompensation.currency = maxDutyInsuranceCompensationJsonObj.optString("currency");
                    }
                }

                // optBoolean yields false for a missing key, and the value is boxed into a Boolean
                // before it is stored.
                Boolean shipping_duty_selected = detailData.optBoolean("shipping_duty_selected");
                JSONObject shipping_insurances = null;
                shipping_insurances = detailData.optJSONObject("shipping_insurances");
                ShippingInsurance mShippingInsurance = null;
                // The insurance object is built only when shipping_insurances is a JSON object;
                // otherwise the model's shipping_insurances is null.
                if (shipping_insurances != null) {
                    logger.v(" shipping_insurances.toString() = "+shipping_insurances.toString());
                    mShippingInsurance = new ShippingInsurance();
                    mShippingInsurance.si_id = shipping_insurances.optString("si_id");
                    mShippingInsurance.si_code = shipping_insurances.optString("si_code");
                    mShippingInsurance.title = shipping_insurances.optString("title");
                    mShippingInsurance.description = shipping_insurances.optString("description");
                    mShippingInsurance.price = shipping_insurances.optString("price");
                    mShippingInsurance.base_price = shipping_insurances.optString("base_price");
                    mShippingInsurance.currency = shipping_insurances.optString("currency");
                }

                JSONObject store_credits = detailData.optJSONObject("store_credits");
                StoreCredits mStoreCredits = null;
                // store_credits is read here as an object; when it is absent, the model's
                // storeCredits is null.
                if (store_credits != null) {
                    mStoreCredits = new StoreCredits();
                    mStoreCredits.balance = store_credits.optString("balance");
                    mStoreCredits.base_payment_amount = store_credits.optString("base_payment_amount");
                    mStoreCredits.currency = store_credits.optString("currency");
                    mStoreCredits.extra_amount = store_credits.optString("extra_amount");
                    mStoreCredits.payment_amount = store_credits.optString("payment_amount");
                    mStoreCredits.type = store_credits.optString("type");
                }

                // optInt yields 0 when the key is missing or not numeric.
                int shipping_insurance_selected = detailData.optInt("shipping_insurance_selected");
                String selected_payment_method_code = detailData.optString("selected_payment_method_code");
                // A missing snapshot id is stored as "-1" rather than an empty string.
                mCheckoutDetailModel.selected_limit_reward_snapshot_id = detailData.optString("selected_limit_reward_snapshot_id", "-1");
                mCheckoutDetailModel.checkout_token = checkout_token;
                mCheckoutDetailModel.checkout_sessionkey = checkout_sessionkey;
                mCheckoutDetailModel.unique_preorder_id = unique_preorder_id;
                mCheckoutDetailModel.total_items_count = total_items_count;
                mCheckoutDetailModel.selected_coupon_code = selected_coupon_code;
                mCheckoutDetailModel.selected_country_id = selected_country_id;
                mCheckoutDetailModel.selected_shipping_address_id = selected_shipping_address_id;
                mCheckoutDetailModel.selected_shipping_method_code = selected_shipping_method_code;
                mCheckoutDetailModel.shipping_duty_selected = shipping_duty_selected;
                mCheckoutDetailModel.shipping_insurances = mShippingInsurance;
                mCheckoutDetailModel.shipping_insurance_selected = shipping_insurance_selected;
                mCheckoutDetailModel.storeCredits = mStoreCredits;
                mCheckoutDetailModel.result_message = result_message;
                mCheckoutDetailModel.selected_payment_method_code = selected_payment_method_code;
                mCheckoutDetailModel.is_show_duty_insurance = b_show_duty_insurance;
                mCheckoutDetailModel.insurancesDutyAndTaxSelected = duty_insurance_selected;
                mCheckoutDetailModel.mInsurancesDutyAndTax = insuranceDutyAndTax;
                mCheckoutDetailModel.mMaxDutyInsuranceCompensation = maxDutyInsuranceCompensation;

                // The address flag is read from the is_addres key and defaults to true when the
                // key is absent, so only an explicit false marks the address invalid.
                mCheckoutDetailModel.isValidAddress = detailData.optBoolean("is_addres", true);

                JSONArray j = info.optJSONArray("messages");
                // Only the first entry of the top-level messages array is parsed, by the
                // shopping-cart request's parseMessage; later entries are ignored.
                if(j != null && j.length() > 0){
                    mCheckoutDetailModel.messages = ShopingCartListRequest.parseMessage(j.optString(0));
                }
                JSONArray cartItemlList = detailData.optJSONArray("cart_items");
                // Items are appended in array order. Each element must be a JSON object, because
                // the cast otherwise throws and the whole parse returns null.
                if (cartItemlList != null) {
                    int size = cartItemlList.length();
                     for (int i = 0; i < size; i++) {
                        CartItem item = new CartItem();
                        JSONObject objectitem = (JSONObject) cartItemlList.get(i);
                        item.cart_item_id = objectitem.optString("cart_item_id");
                        item.cart_item_key = objectitem.optString("cart_item_key");
                        item.item_id = objectitem.optString("item_id");
                        item.item_name = objectitem.optString("item_name");
                        item.item_title = objectitem.optString("item_title");
                        item.thumbnail_img_url = objectitem.optString("thumbnail_img_url");
                        item.currency = objectitem.optString("currency");
                        // Unlike the string fields, prices, quantities, discount and the boolean
                        // flags use get* calls, which throw when a key is missing or has the wrong
                        // type. That exception reaches the outer catch, so the whole parse returns
                        // null, not just this item.
                        item.original_price = objectitem.getDouble("original_price");
                        item.sale_price = objectitem.getDouble("sale_price");
                        item.save_price = objectitem.getDouble("save_price");
                        item.total_price = objectitem.getDouble("total_price");
                        item.item_qty = objectitem.getInt("item_qty");
                        item.qty_order_min = objectitem.getInt("qty_order_min");
                        item.qty_order_max = objectitem.getInt("qty_order_max");
                        item.display_skus = objectitem.optString("display_skus");
                        item.is_discount = objectitem.getBoolean("is_discount");
                        item.discount = objectitem.getInt("discount");
                        item.discount_end_date = objectitem.optString("discount_end_date");
                        item.is_free_gift = objectitem.getBoolean("is_free_gift");
                        item.is_special_offer = objectitem.getBoolean("is_special_offer");
                        item.is_free_gift = objectitem.getBoolean("is_free_gift");
                        // Icons come from the item itself.
                        JSONArray iconsArray = objectitem.optJSONArray("cart_item_icons");
                        if (iconsArray != null) {
                            int iconsArraySize = iconsArray.length();
                            for (int jj = 0; jj < iconsArraySize; jj++) {
                                item.cart_item_icons.add(iconsArray.optString(jj));
                            }
                        }
                        mCheckoutDetailModel.mCartItemList.add(item);
                    }
                }

                JSONArray couponList = detailData.optJSONArray("coupons");
                // Each coupon is built by passing its JSON object to the Coupon constructor, and
                // coupons are kept in array order.
                if (couponList != null) {
                    int size = couponList.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject objectitem = couponList.optJSONObject(i);
                        Coupon item = new Coupon(objectitem);
                        mCheckoutDetailModel.mCouponList.add(item);
                    }
                }

                JSONArray addressFormatList = detailData.optJSONArray("shipping_addresses");
                // Addresses are mapped field by field. is_valid uses getBoolean, so an address
                // without it aborts the whole parse with null.
                if (addressFormatList != null) {
                    int size = addressFormatList.length();
                    for (int i = 0; i < size; i++) {
                        AddressFormat item = new AddressFormat();
                        JSONObject objectitem = (JSONObject) addressFormatList.get(i);
                        item.address_book_id = objectitem.optString("address_book_id");
                        item.address_type = objectitem.optString("address_type");
                        item.full_name = objectitem.optString("full_name");
                        item.full_address = objectitem.optString("full_address");
                        item.full_address_extra = objectitem.optString("full_address_extra");
                        item.country_title = objectitem.optString("country_title");
                        item.full_phone = objectitem.optString("full_phone");
                        item.single_line_address = objectitem.optString("single_line_address");
                        item.is_valid = objectitem.getBoolean("is_valid");
                        mCheckoutDetailModel.mAddressFormatList.add(item);
                    }
                }

                JSONArray shippingMethodList = detailData.optJSONArray("shipping_methods");
                // Shipping methods read every field with optString, so missing fields become empty
                // strings; price, discount and sort_order stay strings.
                if (shippingMethodList != null) {
                    int size = shippingMethodList.length();
                    for (int i = 0; i < size; i++) {
                        ShippingMethod item = new ShippingMethod();
                        JSONObject objectitem = (JSONObject) shippingMethodList.get(i);
                        item.sm_id = objectitem.optString("sm_id");
                        item.sm_code = objectitem.optString("sm_code");
                        item.title = objectitem.optString("title");
                        item.description = objectitem.optString("description");
                        item.price = objectitem.optString("price");
                        item.base_price = objectitem.optString("base_price");
                        item.currency = objectitem.optString("currency");
                        item.discount = objectitem.optString("discount");
                        item.sort_order = objectitem.optString("sort_order");
                        mCheckoutDetailModel.mShippingMethodList.add(item);
                    }
                }

                JSONArray limitRewardsList = detailData.optJSONArray("limit_rewards");
                // The reward's description comes from the desc key, and all four fields are stored
                // as strings.
                if (limitRewardsList != null) {
                    int size = limitRewardsList.length();
                    for (int i = 0; i < size; i++) {
                        LimitRewardItem item = new LimitRewardItem();
                        JSONObject objectitem = (JSONObject) limitRewardsList.get(i);
                        item.amount = objectitem.optString("amount");
                        item.description = objectitem.optString("desc");
                        item.limit_amount = objectitem.optString("limit_amount");
                        item.snapshot_id = objectitem.optString("snapshot_id");
                        mCheckoutDetailModel.mLimitRewardsList.add(item);
                    }
                }
                JSONArray paymentMethodList = detailData.optJSONArray("payment_methods");
                // This log runs before the null check, so a missing array is logged as "null".
                logger.v(" paymentMethodList.toString() = "+paymentMethodList);
                if (paymentMethodList != null) {//payment_methods may be missing
                    int size = paymentMethodList.length();
                    logger.v("paymentMethodList size = "+size);
                    for (int i = 0; i < size; i++) {
                        JSONObject objectitem = (JSONObject) paymentMethodList.get(i);
                        PaymentMethod mPaymentMethod = new PaymentMethod();
                        mPaymentMethod.pm_id = objectitem.optString("pm_id");
                        mPaymentMethod.pm_code = objectitem.optString("pm_code");
                        mPaymentMethod.title = objectitem.optString("title");
                        mPaymentMethod.img_url = objectitem.optString("img_url");
                        mPaymentMethod.sort_order = objectitem.optString("sort_order");
                        // Only payment methods whose pm_code is one of the seven listed codes are
                        // kept, so any other code such as "astropay" is skipped. pm_code comes
                        // from optString, so it cannot be null when equals is called.
                        if(mPaymentMethod.pm_code.equals("paypal") || mPaymentMethod.pm_code.equals("cybersource") || mPaymentMethod.pm_code.equals("wordpay") || mPaymentMethod.pm_code.equals("paypalwpp") || mPaymentMethod.pm_code.equals("realtimebank") || mPaymentMethod.pm_code.equals("ebanx_credit") || mPaymentMethod.pm_code.equals("globalcollect")){
                            mCheckoutDetailModel.mPaymentMethodList.add(mPaymentMethod);
                        }
                    }
                }

                JSONArray creditsList = detailData.optJSONArray("store_credits");
                if (creditsList != null) {
                    int size = creditsList.length();
                    for (int i = 0; i < size; i++) {
                    }
                }

                // Order totals are appended in array order. position is read with getInt, so a
                // missing or non-numeric position aborts the parse with null.
                JSONArray orderTotalList = detailData.optJSONArray("order_totals");
                if (orderTotalList != null) {
                    int size = orderTotalList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectitem = (JSONObject) orderTotalList.get(i);
                        OrderTotal item = new OrderTotal();
                        item.ot_id = objectitem.optString("ot_id");
                        item.ot_code = objectitem.optString("ot_code");
                        item.name = objectitem.optString("name");
                        item.title = objectitem.optString("title");
                        item.description = objectitem.optString("description");
                        item.price = objectitem.optString("price");
                        item.base_price = objectitem.optString("base_price");
                        item.currency = objectitem.optString("currency");
                        item.position = objectitem.getInt("position");
                        mCheckoutDetailModel.OrderTotalList.add(item);
                    }
                }
                // This line is reached only when every section above parsed without throwing; any
                // earlier failure leaves the catch to return null instead.
                checkoutDetailModel = mCheckoutDetailModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkoutDetailModel = null;
        }
        return checkoutDetailModel;
    }

}
