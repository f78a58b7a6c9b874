/*
 * Builds the GET request for "/checkout/details" and turns its JSON reply into a checkout model.
 * `get()` fills in the session, pre-order, order, cart and flag parameters, then hands the request
 * to `HttpManager`. `parseSuccessResult` passes the reply to the static `parserCheckOutModel`.
 * That parser returns a `CallbackModel` when the reply holds a non-null "callback" object,
 * otherwise a `ZeusCheckoutDetailModel` built from "checkout_detail", and null when input is null,
 * the detail is missing or any step throws. State is shared through `ShoppingCartFragment`: the
 * parser calls `reSetCallbackState(true)` for one callback key spelling, and the next `get()`
 * reads `callback_state` to choose `from_cart` before resetting it.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.PaymentMethod;
import com.zalleren.android.model.CheckOut.ShippingInsurance;
import com.zalleren.android.model.CheckOut.ZeusCheckoutDetailModel;
import com.zalleren.android.model.CheckOut.ZeusLimitRewardItem;
import com.zalleren.android.model.CheckOut.ZeusShippingItemInfo;
import com.zalleren.android.model.CheckOut.ZeusShippingMethod;
import com.zalleren.android.model.InsuranceDutyAndTax;
import com.zalleren.android.model.MaxDutyInsuranceCompensation;
import com.zalleren.android.model.Order.Coupon;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.Order.ZeusStoreCredits;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance carries one request: the parameters added in `get()` belong to that instance, and
 * the request type is fixed by the constructor.
 */
public class ZeusCheckOutDetailRequest extends ZeusJsonObjectRequest {
    /**
     * Used only for verbose logs of the raw payment method array and its size while parsing.
     */
    private final static ILogger logger = LoggerFactory
            .getLogger(ZeusCheckOutDetailRequest.class.getSimpleName());


    /**
     * Ties the request to `TYPE_ZEUS_CHECKOUT_DETAIL_GET`; the listener is passed to the base
     * class along with the type.
     */
    public ZeusCheckOutDetailRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ZEUS_CHECKOUT_DETAIL_GET, listener);
    }

    /**
     * Returns whatever `parserCheckOutModel` yields, so the result is a `CallbackModel`, a
     * `ZeusCheckoutDetailModel` or null, and callers must check which type they received.
     */
    @Override
    protected Object parseSuccessResult(Object object) {
        return parserCheckOutModel(object);
    }

    /**
     * Adds every query parameter and then sends the request; call it once per instance, since each
     * call adds the parameters again before dispatch.
     */
    public void get(int unique_preorder_id, int orderId, boolean is_hd,
                    boolean is_show_offline_payment,boolean isSmAlternative) {
        // The session key is sent only when non-empty, so a request without a session simply lacks
        // the "sessionkey" parameter instead of sending an empty one.
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionkey)) {
            addRequiredParam("sessionkey", sessionkey);
        }
        addRequiredParam("unique_preorder_id", unique_preorder_id);
        addRequiredParam("order_id", orderId);
        // `from_cart` is 1 when the callback flag is set; otherwise it depends on the pre-order
        // id. For example, with the flag unset, id 0 sends 1 and id 42 sends 0.
        if (ShoppingCartFragment.callback_state) {
            addRequiredParam("from_cart", 1);
            // Clearing the flag here means a callback that used the "unique_preorder_id" key
            // forces `from_cart=1` for exactly one following request.
            ShoppingCartFragment.reSetCallbackState(false);
        } else {
            if (unique_preorder_id == 0) {
                addRequiredParam("from_cart", 1);
            } else {
                addRequiredParam("from_cart", 0);
            }
        }
        addRequiredParam("is_hd", is_hd);
        // The cart id comes from locally stored preferences under "cart_id"; when nothing is
        // stored, 0 is sent.
        int cartid = FileUtil.loadInt(AppUtil.getAppContext(),"cart_id",0);
        addRequiredParam("cart_id",cartid);

        // These parameters are sent as given: the boolean argument for the first and constant 1
        // for the others, including "setDefaultPayment".
        addRequiredParam("vela_9638",isSmAlternative);
        addRequiredParam("vela_8078",1);
        addRequiredParam("vela_8742",1);
        addRequiredParam("setDefaultPayment",1);

        // Dispatch happens last so that all parameters added above are part of the request.
        HttpManager.getInstance().get(this);

    }



    /**
     * Static so it can parse a checkout detail reply from any source. Every failure inside the
     * outer try is swallowed and turns into a null result, so callers see null rather than an
     * exception.
     */
    public static Object parserCheckOutModel(Object object) {
        // Stays null when the input is null, because the whole parse is skipped.
        Object o = null;
        if (object != null) {
            try {


                ZeusCheckoutDetailModel mCheckoutDetailModel = new ZeusCheckoutDetailModel();

                JSONObject info = (JSONObject) object;
                // A non-null callback object short-circuits parsing: the `CallbackModel` is
                // returned right away, and "checkout_detail" is ignored even when present.
                if (info.has("callback")) {
                    JSONObject callbackOject = info.optJSONObject("callback");
                    if (callbackOject != null) {
                        CallbackModel model = new CallbackModel();
                        o = model;
                        String api = callbackOject.optString("api");
                        model.api = api;

                        JSONObject parametersObject = null;

                        // The inner try makes a failure while reading "parameters" fall back to
                        // integer reads instead of abandoning the callback; the model is still
                        // returned with its api and message.
                        try {
                            parametersObject = callbackOject.optJSONObject("parameters");
                            if (parametersObject != null) {
                                // The "unique_pre_order_id" spelling wins when both keys exist.
                                // Only the "unique_preorder_id" spelling triggers the callback
                                // state reset to true, which affects the next `get()`.
                                if (parametersObject.has("unique_pre_order_id")) {
                                    model.unique_preorder_id = parametersObject.optString("unique_pre_order_id");
                                } else if (parametersObject.has("unique_preorder_id")) {
                                    model.unique_preorder_id = parametersObject.optString("unique_preorder_id");
                                    ShoppingCartFragment.reSetCallbackState(true);
                                }

                                // `optString` yields an empty string when "order_id" is absent, so
                                // `order_id` is never left unset on this path.
                                model.order_id = parametersObject.optString("order_id");

                                // Turns the list text into a map from each trimmed item id to its
                                // position as a string. For example, "[12, 34]" becomes "12, 34",
                                // which splits into {"12":"0", "34":"1"}. A repeated id keeps its
                                // last index, and "[]" yields a single entry with an empty key
                                // mapped to "0".
                                if (parametersObject.has("itemsWithInvalidAttributes")) {
                                    String attrChangedItemString = parametersObject.optString("itemsWithInvalidAttributes");
                                    if (attrChangedItemString != null) {
                                        // Only square brackets are removed. Any other characters
                                        // in the text, such as quotes, remain part of the keys.
                                        attrChangedItemString = attrChangedItemString.replace("[", "");
                                        attrChangedItemString = attrChangedItemString.replace("]", "");
                                        String[] attrChangedItemList = attrChangedItemString.split(",");
                                        if (attrChangedItemList != null && attrChangedItemList.length > 0) {
                                            HashMap<String, String> items = new HashMap<String, String>();
                                            for (int i = 0; i < attrChangedItemList.length; i++) {
                                                items.put(attrChangedItemList[i].trim(), "" + i);
                                            }
                                            model.itemsWithInvalidAttributes = items;
                                        }
                                    }
                                }

                            }
                        }catch (Exception e){
                            // Fallback reads both ids as integers and prefixes them with an empty
                            // string, so a missing key gives "0" rather than an empty string.
                            if (parametersObject != null) {
                                try {
                                    model.unique_preorder_id = "" + parametersObject.optInt("unique_preorder_id");
                                    model.order_id = "" + parametersObject.optInt("order_id");
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // The callback message comes from the callback object itself, not from the
                        // top-level reply used for the detail model.
                        model.result_message = callbackOject.optString("result_message");

                        return o;
                    }
                }


                // A reply with neither a usable callback nor a "checkout_detail" object produces
                // null.
                JSONObject detailData = info.optJSONObject("checkout_detail");
                if (detailData == null) {
                    return null;
                }


                // `optString` returns an empty string for missing keys, so every string field read
                // here ends up empty rather than null when the server omits it.
                String selected_payment_method_code = detailData.optString("selected_payment_method_code");

                String checkout_sessionkey = detailData.optString("checkout_sessionKey");
                String checkout_token = detailData.optString("checkout_token");
                String unique_preorder_id = detailData.optString("unique_preorder_id");
                String total_items_count = detailData.optString("total_items_count");
                String selected_coupon_code = detailData.optString("selected_coupon_code");
                String selected_country_id = detailData.optString("selected_country_id");
                String selected_shipping_address_id = detailData.optString("selected_shipping_address_id");
                // The same key "select_shipping_method_code" also feeds `shipping_code` a few
                // lines below, so both model fields always hold the same value.
                String selected_shipping_method_code = detailData.optString("select_shipping_method_code");
                // Unlike the other fields, `result_message` is read from the top-level reply, not
                // from "checkout_detail".
                String result_message = info.optString("result_message");


                String package_type = detailData.optString("package_type");
                String shipping_code = detailData.optString("select_shipping_method_code");
                detailData.optString("order_processing_based_total");
                // Holds the raw "checked" text; later only the exact value "seperate_checked"
                // turns the separate flag on.
                String seperate_checked = detailData.optString("checked");
                String vat_description = detailData.optString("vat_description");
                String vat_currency = detailData.optString("vat_currency");
                String vat_total = detailData.optString("vat_total");
                String vat_total_usd = detailData.optString("vat_total_usd");
                String local_package_text = detailData.optString("local_package_text");
                String recommendShippingModule = detailData.optString("recommendShippingModule");
                String localRecommendShippingModule = detailData.optString("localRecommendShippingModule");

                //是否选择了追加关税保险
                Boolean shipping_duty_selected = detailData.optBoolean("shipping_duty_selected");

                // Each duty entry is stored as its string form, in array order.
                JSONArray dutiesArray = detailData.optJSONArray("shipping_duties");
                if (dutiesArray != null) {
                    int size = dutiesArray.length();
                    for (int i = 0; i < size; i++) {
                        mCheckoutDetailModel.shipping_duties.add(dutiesArray.optString(i));
                    }
                }

                // Defaults to false when the key is absent, so a reply without it leaves duty
                // insurance unselected.
                boolean duty_insurance_selected = detailData.optBoolean("duty_insurance_selected", false);

                InsuranceDutyAndTax insuranceDutyAndTax = null;
                MaxDutyInsuranceCompensation maxDutyInsuranceCompensation = null;
                // The duty insurance and maximum compensation objects are each optional; either
                // one stays null when its sub-object is missing.
                JSONObject formatedTariffInsuranceObj = detailData.optJSONObject("formated_tariff_insurance_array");
                if (formatedTariffInsuranceObj != null) {

                    JSONObject insuranceDutyAndTaxJsonObj = formatedTariffInsuranceObj.optJSONObject("formatedDutyInsurancesDto");
                    if (insuranceDutyAndTaxJsonObj != null) {
                        insuranceDutyAndTax = new InsuranceDutyAndTax();
                        insuranceDutyAndTax.di_id = insuranceDutyAndTaxJsonObj.optString("di_id");
                        insuranceDutyAndTax.di_code = insuranceDutyAndTaxJsonObj.optString("di_code");
                        insuranceDutyAndTax.title = insuranceDutyAndTaxJsonObj.optString("title");
                        insuranceDutyAndTax.description = insuranceDutyAndTaxJsonObj.optString("description");
                        insuranceDutyAndTax.price = insuranceDutyAndTaxJsonObj.optString("price");

                        // Only this exact 13-decimal zero text is rewritten to "0.00". Other zero
                        // spellings such as "0" or "0.00000" pass through unchanged.
                        if ("0.0000000000000".equals(insuranceDutyAndTax.price)) {
                            insuranceDutyAndTax.price = "0.00";
                        }
                        insuranceDutyAndTax.base_price = insuranceDutyAndTaxJsonObj.optString("base_price");
                        insuranceDutyAndTax.currency = insuranceDutyAndTaxJsonObj.optString("currency");
                    }

                    JSONObject maxDutyInsuranceCompensationJsonObj = formatedTariffInsuranceObj.optJSONObject("maxDutyInsuranceCompensationDto");
                    if (maxDutyInsuranceCompensationJsonObj != null) {
                        maxDutyInsuranceCompensation = new MaxDutyInsuranceCompensation();
                        maxDutyInsuranceCompensation.title = maxDutyInsuranceCompensationJsonObj.optString("title");
                        maxDutyInsuranceCompensation.description = maxDutyInsuranceCompensationJsonObj.optString("description");
                        maxDutyInsuranceCompensation.max_compensation_value = maxDutyInsuranceCompensationJsonObj.optString("max_compensation_value");
                        maxDutyInsuranceCompensation.currency = maxDutyInsuranceCompensationJsonObj.optString("currency");
                    }
                }

                //是否选择了物流保险
                int shipping_insurance_selected = detailData.optInt("shipping_insurance_selected");
                ShippingInsurance mShippingInsurance = null;

                // A new object is created on every pass and overwrites the previous one, so only
                // the last array entry reaches the model's `shipping_insurances` field.
                JSONArray shipping_insurances = detailData.optJSONArray("shipping_insurances");

                if (shipping_insurances != null) {
                    int size = shipping_insurances.length();
                    for (int i = 0; i < size; i++) {
                        // The cast assumes every entry is a JSON object. Any other element throws,
                        // and the outer catch returns null for the whole reply.
                        JSONObject objectitem = (JSONObject) shipping_insurances.get(i);

                        mShippingInsurance = new ShippingInsurance();
                        mShippingInsurance.si_id = objectitem.optString("si_id");
                        mShippingInsurance.si_code = objectitem.optString("si_code");
                        mShippingInsurance.title = objectitem.optString("title");
                        mShippingInsurance.description = objectitem.optString("description");
                        mShippingInsurance.price = objectitem.optString("price");

                        if ("0.0000000000000".equals(mShippingInsurance.price)) {
                            mShippingInsurance.price = "0.00";
                        }
                        mShippingInsurance.base_price = objectitem.optString("base_price");
                        mShippingInsurance.currency = objectitem.optString("currency");
                    }
                }

                // messages 防空指针判断
                JSONArray messagesArray = info.optJSONArray("messages");
                // Only the first element of "messages" is handed to the cart message parser; later
                // elements are ignored.
                if (messagesArray != null && messagesArray.length() > 0) {
                    mCheckoutDetailModel.messages = ShopingCartListRequest.parseMessage(messagesArray.optString(0));
                }

                //cart_items 购物车模块
                JSONArray cartItemlList = detailData.optJSONArray("cart_items");
                if (cartItemlList != null) {
                    int size = cartItemlList.length();
                    for (int i = 0; i < size; i++) {
                        // Price, quantity and flag fields use the throwing getters. One cart item
                        // missing any of them aborts the whole parse and yields null, while the
                        // `optString` fields tolerate absence.
                        CartItem item = new CartItem();
                        JSONObject objectitem = (JSONObject) cartItemlList.get(i);

                        item.cart_item_id = objectitem.optString("cart_item_id");
                        item.cart_item_key = objectitem.optString("cart_item_key");
                        item.item_id = objectitem.optString("item_id");
                        item.item_name = objectitem.optString("item_name");
                        item.item_title = objectitem.optString("item_title");
                        item.thumbnail_img_url = objectitem.optString("thumbnail_img_url");
                        item.currency = objectitem.optString("currency");
                        item.original_price = objectitem.getDouble("original_price");
                        item.sale_price = objectitem.getDouble("sale_price");
                        item.save_price = objectitem.getDouble("save_price");
                        item.total_price = objectitem.getDouble("total_price");
                        item.item_qty = objectitem.getInt("item_qty");
                        item.qty_order_min = objectitem.getInt("qty_order_min");
                        item.qty_order_max = objectitem.getInt("qty_order_max");
                        item.display_skus = objectitem.optString("display_skus");
                        // The server keys for these booleans carry a leading underscore
                        // ("_discount", "_free_gift", "_special_offer").
                        item.is_discount = objectitem.getBoolean("_discount");
                        item.discount_end_date = objectitem.optString("discount_end_date");
                        item.is_free_gift = objectitem.getBoolean("_free_gift");
                        item.is_special_offer = objectitem.getBoolean("_special_offer");

                        // 解析 cart_item_icons
                        JSONArray iconsArray = objectitem.optJSONArray("cart_item_icons");
                        // Icons are appended to the item's existing list in array order; a missing
                        // array leaves it untouched.
                        if (iconsArray != null) {
                            int iconsArraySize = iconsArray.length();
                            for (int jj = 0; jj < iconsArraySize; jj++) {
                                item.cart_item_icons.add(iconsArray.optString(jj));
                            }
                        }
                        mCheckoutDetailModel.mCartItemList.add(item);
                    }
                }

                //coupons 优惠券模块
                JSONArray couponList = detailData.optJSONArray("coupons");
                // `optJSONObject` returns null for a non-object element, and that null is passed
                // straight to the `Coupon` constructor.
                if (couponList != null) {
                    int size = couponList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectitem = couponList
                                .optJSONObject(i);
                        Coupon item = new Coupon(objectitem);
                        mCheckoutDetailModel.mCouponList.add(item);
                    }
                }

                //shipping_addresses 地址格式
                JSONArray addressFormatList = detailData.optJSONArray("shipping_addresses");
                if (addressFormatList != null) {
                    int size = addressFormatList.length();
                    for (int i = 0; i < size; i++) {
                        AddressFormat item = new AddressFormat();
                        // Every address needs an "is_valid" boolean read with `getBoolean`; one
                        // missing value causes the entire reply to parse as null.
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

                //物流配送方式
                JSONObject shippingMethod = detailData.optJSONObject("shipping_methods");
                // The local and China shipping lists are parsed the same way, and each keeps only
                // methods flagged valid.
                if (shippingMethod != null) {
                    //国外物流
                    JSONArray localShippingMethodList = shippingMethod.optJSONArray("localFormatedShippingMethods");
                    if (localShippingMethodList != null) {
                        int size = localShippingMethodList.length();
                        for (int i = 0; i < size; i++) {
                            ZeusShippingMethod item = new ZeusShippingMethod();
                            JSONObject objectitem = (JSONObject) localShippingMethodList.get(i);

                            item.sm_id = objectitem.optString("sm_id");
                            item.sm_code = objectitem.optString("sm_code");
                            item.title = objectitem.optString("title");
                            item.description = objectitem.optString("description");
                            item.price = objectitem.optString("price");
                            item.base_price = objectitem.optString("base_price");
                            item.currency = objectitem.optString("currency");
                            item.discount = objectitem.optString("discount");
                            item.sort_order = objectitem.optString("sort_order");

                            // 商品物流级别信息 start
                            JSONArray shippingItemInfoListObj = objectitem.optJSONArray("item_shipping_info");
                            // Only each entry's "sequence" is read. When "item_shipping_info" is
                            // missing or empty, `mShippingItemInfoList` is not assigned at all.
                            if (shippingItemInfoListObj != null && shippingItemInfoListObj.length() > 0) {
                                ArrayList<ZeusShippingItemInfo> shippingItemInfoList = new ArrayList<ZeusShippingItemInfo>();

                                for (int m = 0; m < shippingItemInfoListObj.length(); m++) {
                                    ZeusShippingItemInfo itemInfo = new ZeusShippingItemInfo();
                                    JSONObject itemInfoObj = (JSONObject) shippingItemInfoListObj.get(m);
                                    itemInfo.sequence = itemInfoObj.optInt("sequence");
                                    shippingItemInfoList.add(itemInfo);
                                }

                                item.mShippingItemInfoList = shippingItemInfoList;
                            }
                            // 商品物流级别信息 end


                            item.valid = objectitem.optBoolean("valid");
                            // `optBoolean` is false when "valid" is missing, so methods without
                            // the flag are dropped from the list.
                            if (item.valid) {
                                mCheckoutDetailModel.mLocalShippingMethodList.add(item);
                            }
                        }
                    }
                    //国内物流
                    JSONArray chinaShippingMethodList = shippingMethod.optJSONArray("chinaFormatedShippingMethods");
                    // Same handling as the local list, including the valid filter, but results go
                    // to `mChinaShippingMethodList`.
                    if (chinaShippingMethodList != null) {
                        int size = chinaShippingMethodList.length();
                        for (int i = 0; i < size; i++) {
                            ZeusShippingMethod item = new ZeusShippingMethod();
                            JSONObject objectitem = (JSONObject) chinaShippingMethodList.get(i);

                            item.sm_id = objectitem.optString("sm_id");
                            item.sm_code = objectitem.optString("sm_code");
                            item.title = objectitem.optString("title");
                            item.description = objectitem.optString("description");
                            item.price = objectitem.optString("price");
                            item.base_price = objectitem.optString("base_price");
                            item.currency = objectitem.optString("currency");
                            item.discount = objectitem.optString("discount");
                            item.sort_order = objectitem.optString("sort_order");

                            // 商品物流级别信息 start
                            JSONArray shippingItemInfoListObj = objectitem.optJSONArray("item_shipping_info");
                            if (shippingItemInfoListObj != null && shippingItemInfoListObj.length() > 0) {
                                ArrayList<ZeusShippingItemInfo> shippingItemInfoList = new ArrayList<ZeusShippingItemInfo>();

                                for (int m = 0; m < shippingItemInfoListObj.length(); m++) {
                                    ZeusShippingItemInfo itemInfo = new ZeusShippingItemInfo();
                                    JSONObject itemInfoObj = (JSONObject) shippingItemInfoListObj.get(m);
                                    itemInfo.sequence = itemInfoObj.optInt("sequence");
                                    shippingItemInfoList.add(itemInfo);
                                }

                                item.mShippingItemInfoList = shippingItemInfoList;
                            }
                            // 商品物流级别信息 end

                            item.valid = objectitem.optBoolean("valid");

                            if (item.valid) {
                                mCheckoutDetailModel.mChinaShippingMethodList.add(item);
                            }
                        }
                    }
                }

                //store_credit 积分 //Partial Amount
                JSONObject store_credits = detailData.optJSONObject("store_credit");
                ZeusStoreCredits mStoreCredits = null;
                // The default snapshot id pre-selects a limit reward on the model; `optLong` gives
                // 0 when "default_snapshot_id" is missing.
                if (store_credits != null) {
                    mStoreCredits = new ZeusStoreCredits();
                    mStoreCredits.type = store_credits.optString("type");
                    mStoreCredits.currency = store_credits.optString("currency");
                    mStoreCredits.rewardValue = store_credits.optString("rewardValue");
                    mStoreCredits.storecredit_balance = store_credits.optString("storecredit_balance");
                    mStoreCredits.balance = store_credits.optString("balance");
                    mStoreCredits.base_payment_amount = store_credits.optString("base_payment_amount");
                    mStoreCredits.general_sc_amount = store_credits.optString("general_sc_amount");
                    mStoreCredits.general_sc_amount_value = store_credits.optString("general_sc_amount_value");
                    mStoreCredits.storecredit_used_currency_value = store_credits.optString("storecredit_used_currency_value");
                    mStoreCredits.storecredit_used_value = store_credits.optString("storecredit_used_value");

                    // 解析默认limit reward
                    mCheckoutDetailModel.selected_limit_reward_snapshot_id = store_credits.optLong("default_snapshot_id");
                }


                //all_limit_rewards 积分 //Limit to
                JSONArray limitRewardsList = detailData.optJSONArray("all_limit_rewards");
                // Only rewards with "valid" true are kept. Ids and expiry are read as longs and
                // default to 0 when missing.
                if (limitRewardsList != null) {
                    int size = limitRewardsList.length();
                    for (int i = 0; i < size; i++) {
                        ZeusLimitRewardItem item = new ZeusLimitRewardItem();
                        JSONObject objectitem = (JSONObject) limitRewardsList.get(i);

                        item.amount = objectitem.optString("amount");
                        item.currency = objectitem.optString("currency");
                        item.limit_amount = objectitem.optString("limit_amount");
                        item.snapshot_id = objectitem.optLong("snapshotId");
                        item.expire_date = objectitem.optLong("expire_date");
                        item.valid = objectitem.optBoolean("valid");

                        if (item.valid) {
                            mCheckoutDetailModel.mLimitRewardsList.add(item);
                        }
                    }
                }

                //支付方式
                JSONArray paymentMethodList = detailData.optJSONArray("payment_methods");
                // The raw array and its size are logged before filtering, so logs show codes that
                // may be dropped below.
                if (paymentMethodList != null) {

                    logger.v(" paymentMethodList.toString() = " + paymentMethodList.toString());

                    int size = paymentMethodList.length();

                    logger.v("paymentMethodList size = " + size);

                    for (int i = 0; i < size; i++) {
                        JSONObject objectitem = (JSONObject) paymentMethodList.get(i);

                        PaymentMethod mPaymentMethod = new PaymentMethod();
                        mPaymentMethod.pm_id = objectitem.optString("pm_id");
                        mPaymentMethod.pm_code = objectitem.optString("pm_code");
                        mPaymentMethod.title = objectitem.optString("title");
                        mPaymentMethod.img_url = objectitem.optString("img_url");
                        mPaymentMethod.sort_order = objectitem.optString("sort_order");

                        // 判断哪些是已经支持的支付方式
                        if (mPaymentMethod.pm_code.equals("paypal") ||
                                mPaymentMethod.pm_code.equals("astropay_credit") ||
                                mPaymentMethod.pm_code.equals("cybersource") ||
                                mPaymentMethod.pm_code.equals("wordpay") ||
                                mPaymentMethod.pm_code.equals("paypalwpp") ||
                                mPaymentMethod.pm_code.equals("realtimebank") ||
                                mPaymentMethod.pm_code.equals("ebanx_credit") ||
                                mPaymentMethod.pm_code.equals("globalcollect")) {
                            mCheckoutDetailModel.mPaymentMethodList.add(mPaymentMethod);
                        }

                    }
                }


                // "position" is read with `getInt`, so an order total without it aborts the parse
                // and returns null.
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

                        // The current total is taken from the entry whose `ot_id`, not `ot_code`,
                        // equals "ot_total"; if several match, the last one wins.
                        if ("ot_total".equals(item.ot_id)) {
                            mCheckoutDetailModel.current_ot_total = item.price;
                        }
                        mCheckoutDetailModel.OrderTotalList.add(item);
                    }
                }


                //顾客的礼券不能超出当前总价
                if (mStoreCredits != null) {
                    // Parses the total text and the used store credit text. If the total was never
                    // set to a number, `parseDouble` throws and the whole reply becomes null. When
                    // credit exceeds the total it is capped; for example, total "12.50" with
                    // credit "20" stores "12.5", the double's own string form.
                    double mCurrentTotal = Double.parseDouble(mCheckoutDetailModel.current_ot_total);
                    double mCurrentReward = Double.parseDouble(mStoreCredits.storecredit_used_currency_value);
                    if (mCurrentReward > mCurrentTotal) {
                        //超出
                        mStoreCredits.storecredit_used_currency_value = mCurrentTotal + "";
                    }
                }


                mCheckoutDetailModel.checkout_token = checkout_token;
                mCheckoutDetailModel.checkout_sessionkey = checkout_sessionkey;
                mCheckoutDetailModel.unique_preorder_id = unique_preorder_id;
                mCheckoutDetailModel.total_items_count = total_items_count;
                mCheckoutDetailModel.selected_coupon_code = selected_coupon_code;
                mCheckoutDetailModel.selected_country_id = selected_country_id;
                mCheckoutDetailModel.selected_shipping_address_id = selected_shipping_address_id;
                mCheckoutDetailModel.selected_shipping_method_code = selected_shipping_method_code;
                mCheckoutDetailModel.shipping_duty_selected = shipping_duty_selected;
                // Holds the last parsed shipping insurance entry, or null when there was no array.
                mCheckoutDetailModel.shipping_insurances = mShippingInsurance;
                // Only the integer 1 means selected; 0, a missing key or any other number gives
                // false.
                mCheckoutDetailModel.shipping_insurance_selected = shipping_insurance_selected == 1;

                mCheckoutDetailModel.storeCredits = mStoreCredits;
                mCheckoutDetailModel.result_message = result_message;
                mCheckoutDetailModel.selected_payment_method_code = selected_payment_method_code;
                mCheckoutDetailModel.insurancesDutyAndTaxSelected = duty_insurance_selected;
                mCheckoutDetailModel.mInsurancesDutyAndTax = insuranceDutyAndTax;
                mCheckoutDetailModel.mMaxDutyInsuranceCompensation = maxDutyInsuranceCompensation;

                // "is_addres" defaults to true, so a reply that omits it treats the address as
                // valid.
                mCheckoutDetailModel.isValidAddress = detailData.optBoolean("is_addres", true);

                mCheckoutDetailModel.package_type = package_type;
                mCheckoutDetailModel.shipping_code = shipping_code;
                // True only for the exact text "seperate_checked"; an empty or other value gives
                // false.
                mCheckoutDetailModel.isSeperateChecked = "seperate_checked".equals(seperate_checked) ? true : false;
                mCheckoutDetailModel.vat_description = vat_description;
                mCheckoutDetailModel.vat_currency = vat_currency;
                mCheckoutDetailModel.vat_total = vat_total;
                mCheckoutDetailModel.vat_total_usd = vat_total_usd;
                mCheckoutDetailModel.local_package_text = local_package_text;
                mCheckoutDetailModel.recommendShippingModule = recommendShippingModule;
                mCheckoutDetailModel.localRecommendShippingModule = localRecommendShippingModule;

                // The model is returned only after every section above has been parsed without an
                // exception.
                o = mCheckoutDetailModel;
            } catch (Exception e) {
                e.printStackTrace();
                o = null;
            }
        }

        return o;
    }

    @Override
    protected String getRequestMethod() {
        // Relative path of the endpoint; the base URL is not part of this class.
        return "/checkout/details";
    }
}
