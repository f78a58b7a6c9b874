/*
 * Places the order for a preorder and turns the server's reply into the model that tells the
 * caller what to do next. The two get overloads each take a different checkout model type. Both
 * send the chosen address, shipping and payment codes, insurance flags and reward options, then
 * hand this request to HttpManager. parseSuccessResult checks for callback,
 * creditcard_billing_detail, paypal_detail and checkout_success_detail in that order and returns
 * the matching model, or null when none is present. Before sending, card payment codes are
 * collapsed to globalcollect.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutDetailModel;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.CheckOut.PayPalDetail;
import com.zalleren.android.model.CheckOut.ZeusCheckoutDetailModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Description : place the order
 */
public class PlaceorderRequest  extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("PlaceorderRequest");
    public PlaceorderRequest(RequestResultListener listener) {
        super(RequestType.TYPE_PLACEORDER_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.placeorder";
    }
    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            // A failed cast, or a call on a missing nested object, is caught at the bottom and
            // returns null.
            JSONObject info = (JSONObject)object;
            // The first key found decides the result, so a reply with both callback and
            // paypal_detail yields a CallbackModel.
            if (info.has("callback")) {
                CallbackModel model = new CallbackModel();
                JSONObject callbackOject = info.optJSONObject("callback");
                String api = callbackOject.optString("api");
                // result_code is not read here, so model.result_code keeps its default.
                String resultMessage = callbackOject.optString("result_message");
                try {
                    JSONObject parametersOject = callbackOject.optJSONObject("parameters");
                    if (parametersOject != null) {
                        model.unique_preorder_id = parametersOject.optString("unique_preorder_id");
                        model.source = parametersOject.optString("source");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                model.api = api;
                model.result_message = resultMessage;
                return model;
            } 
            else if (info.has("creditcard_billing_detail")) {
                CreditcardBillingDetail creditcardBillingDetail = new CreditcardBillingDetail();
                JSONObject detailOject = info.optJSONObject("creditcard_billing_detail");
                String api = detailOject.optString("api");
                // Unlike in the callback branch, parameters is required here: if it is absent,
                // optString is called on null, the exception is caught, and the whole method
                // returns null.
                JSONObject parametersObject = detailOject.optJSONObject("parameters");
                String unique_preorder_id = parametersObject.optString("unique_preorder_id");
                creditcardBillingDetail.api = api;
                creditcardBillingDetail.unique_preorder_id = unique_preorder_id;
                
                return creditcardBillingDetail;
            }
            else if (info.has("paypal_detail")) {
                PayPalDetail payPalDetail  = new PayPalDetail();
                JSONObject detailOject = info.optJSONObject("paypal_detail");
                String paypal_url = detailOject.optString("paypal_url");
                String return_url = detailOject.optString("return_url");
                String cancel_url = detailOject.optString("cancel_url");
                String shopping_url = detailOject.optString("shopping_url");
                // invoice defaults to null rather than the empty string that the other optString
                // calls give, so callers can tell a missing invoice from a blank one.
                String invoice_number = detailOject.optString("invoice",null);
                payPalDetail.paypal_url = paypal_url;
                payPalDetail.return_url = return_url;
                payPalDetail.cancel_url = cancel_url;
                payPalDetail.shopping_url = shopping_url;
                payPalDetail.invoice_number = invoice_number;
                return payPalDetail;
            }else if(info.has("checkout_success_detail")){
                return CheckoutSuccessDetail.parseSuccessResult(object);
            }
            else
                return null;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Overload for CheckoutDetailModel; storeCredits must be non-null whenever isUseReward is
     * true.
     */
    public void get(CheckoutDetailModel checkoutDetailModel,int shipInsuranceChecked, int insuranceDutyChecked,
            boolean isUseReward, boolean isUseLimitReward) {
     // 添加参数
        addRequiredParam("unique_preorder_id", checkoutDetailModel.unique_preorder_id);
        addRequiredParam("checkout_token", checkoutDetailModel.checkout_token);
        addRequiredParam("shipping_address_id", checkoutDetailModel.selected_shipping_address_id);
        addRequiredParam("sm_code", checkoutDetailModel.selected_shipping_method_code);
        // The comparison ignores case, so any of the four card codes, such as "WordPay", is sent
        // as "globalcollect". Any other code, such as "astropay", passes through unchanged.
        addRequiredParam("pm_code", 
                "wordpay".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ||"cybersource".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ||"ebanx_credit".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ||"globalcollect".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ? "globalcollect" : checkoutDetailModel.selected_payment_method_code);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        
        // The reward amount comes from base_payment_amount in this overload.
        if(isUseReward){
            addRequiredParam("storecredit_type", checkoutDetailModel.storeCredits.type);
            addRequiredParam("part_storecredit_value", checkoutDetailModel.storeCredits.base_payment_amount);
        }
        
        // limit_reward_type is always sent: it is empty unless a limit reward is used. snapshot_id
        // is sent in both cases.
        String limitType = "";
        if(isUseLimitReward)
            limitType = "limit_reward";
        addRequiredParam("limit_reward_type", limitType);
        addRequiredParam("snapshot_id", checkoutDetailModel.selected_limit_reward_snapshot_id);
        
        // Add request
        HttpManager.getInstance().get(this);
    }

    /**
     * Overload for ZeusCheckoutDetailModel. It differs from the other one in two ways: cybersource
     * is not collapsed, and the reward amount comes from storecredit_used_value.
     */
    public void get (ZeusCheckoutDetailModel checkoutDetailModel,int shipInsuranceChecked, int insuranceDutyChecked,
            boolean isUseReward, boolean isUseLimitReward) {
     // 添加参数
        addRequiredParam("unique_preorder_id", checkoutDetailModel.unique_preorder_id);
        addRequiredParam("checkout_token", checkoutDetailModel.checkout_token);
        addRequiredParam("shipping_address_id", checkoutDetailModel.selected_shipping_address_id);
        addRequiredParam("sm_code", checkoutDetailModel.selected_shipping_method_code);
        // Here "cybersource" is sent unchanged, while wordpay, ebanx_credit and globalcollect
        // still become "globalcollect".
        addRequiredParam("pm_code", 
                "wordpay".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ||"ebanx_credit".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ||"globalcollect".equalsIgnoreCase(checkoutDetailModel.selected_payment_method_code)
                ? "globalcollect" : checkoutDetailModel.selected_payment_method_code);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        
        if(isUseReward){
            addRequiredParam("storecredit_type", checkoutDetailModel.storeCredits.type);
            addRequiredParam("part_storecredit_value", checkoutDetailModel.storeCredits.storecredit_used_value);
        }
        
        String limitType = "";
        if(isUseLimitReward)
            limitType = "limit_reward";
        addRequiredParam("limit_reward_type", limitType);
        addRequiredParam("snapshot_id", checkoutDetailModel.selected_limit_reward_snapshot_id);
        
        // Add request
        HttpManager.getInstance().get(this);
    }
 
}
