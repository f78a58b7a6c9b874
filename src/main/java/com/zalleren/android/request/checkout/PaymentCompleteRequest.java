/*
 * Builds and sends the request that completes a card payment for a preorder; the payment code
 * given to the constructor chooses both the name of the token parameter and the remote method.
 * Callers construct it with a pm code and a listener, then call one of the get overloads, and all
 * of them funnel into the eleven-argument get. That method fills the parameters and hands this
 * request to the HttpManager singleton. parseSuccessResult turns a successful reply into a
 * CallbackModel, a CheckoutSuccessDetail or null. getRequestMethod derives the method name from
 * the same pm code.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.model.CheckOut.CardToken;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Purpose : 通用的付款完成请求，token 参数名和接口由 pm_code 决定
 */
public class PaymentCompleteRequest extends VelaJsonObjectRequest {
    /**
     * Payment code that drives every branch below. The constructor always overwrites this default,
     * so a null or unknown pmCode matches no branch and getRequestMethod returns null.
     */
    private String mCurrentPayment = "cybersource"; 
    public PaymentCompleteRequest(String pmCode, RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_PAYMENT_COMPLETE_GET, listener);
        setSid();
        mCurrentPayment = pmCode;
    }

    /**
     * For paying with a saved token: the selected card is passed as null, so the savedToken branch
     * is the only source of card-saving fields.
     */
    public void get(
            int uniquePreorderId, String token, String cardBrand,
            String cardType, String cardNo, String cardExpMonth,
            int CardExpYear, String CardCvn, int save_token, CardToken savedToken)
    {
        get(uniquePreorderId, token, cardBrand, cardType, cardNo, cardExpMonth, CardExpYear, CardCvn, save_token, savedToken, null);
    }

    /**
     * For paying with a card picked from a list: the saved token is passed as null, so the
     * selectCard branch applies when save_token is 1.
     */
    public void get(
            int uniquePreorderId, String token, String cardBrand,
            String cardType, String cardNo, String cardExpMonth,
            int CardExpYear, String CardCvn, int save_token, Card selectCard)
    {
        get(uniquePreorderId, token, cardBrand, cardType, cardNo, cardExpMonth, CardExpYear, CardCvn, save_token, null, selectCard);
    }

    /**
     * Adds unique_preorder_id, then the provider token, then the optional card-saving fields, then
     * the card details, and finally hands this object to HttpManager.
     */
    public void get(
            int uniquePreorderId, String token, String cardBrand,
            String cardType, String cardNo, String cardExpMonth,
            int CardExpYear, String CardCvn, int save_token, CardToken savedToken, Card selectCard) {
     // 添加参数
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        
        // Only these three codes send a token; for any other code no token parameter is added, but
        // the card fields below are still sent.
        if("cybersource".equals(mCurrentPayment)){
            addRequiredParam("checkout_cybersource_token", token);
        }else if ("wordpay".equals(mCurrentPayment)){
            addRequiredParam("checkout_wordpay_token",token);
        }else if("ebanx_credit".equals(mCurrentPayment)){
            addRequiredParam("checkout_ebanx_token", token);
        }
        
        // Card-saving fields are sent only for wordpay and cybersource; ebanx_credit gets the
        // token and card details but none of these.
        if("wordpay".equals(mCurrentPayment) || "cybersource".equals(mCurrentPayment)){
            addOptionalParam("save_token",save_token);
            // With save_token 1 a saved token takes priority over a selected card when both are
            // given, and with both null only save_token is sent. Any other value, such as 0, sends
            // all four fields as empty strings.
            if (save_token == 1) {
                if (savedToken != null) {
                    addOptionalParam("subscription_id", savedToken.subscription_id);
                    addOptionalParam("card_name", savedToken.pname);
                    addOptionalParam("card_id", savedToken.pid);
                    addOptionalParam("card_icon", savedToken.pid);
                }else if(selectCard != null ) {    //使用已选择的卡时，subscription_id 置为空
                    addOptionalParam("subscription_id","");
                    addOptionalParam("card_name",selectCard.card_name);
                    addOptionalParam("card_id",selectCard.card_id);
                    addOptionalParam("card_icon",selectCard.card_icon);
                }
            }else {
                addOptionalParam("subscription_id","");
                addOptionalParam("card_name", "");
                addOptionalParam("card_id", "");
                addOptionalParam("card_icon", "");
            }
        }

        // Card details are added for every pm code, after the provider-specific fields.
        addRequiredParam("card_brand", cardBrand);
        addRequiredParam("card_type", cardType);
        addRequiredParam("card_no", cardNo);
        addRequiredParam("card_exp_month", cardExpMonth);
        addRequiredParam("card_exp_year", CardExpYear);
        addRequiredParam("card_cvn", CardCvn);

        // 添加 request
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            // A failed cast or any other exception is caught at the bottom and yields null.
            JSONObject info = (JSONObject)object;
            // callback is checked first, so a reply holding both callback and
            // checkout_success_detail produces a CallbackModel.
            if (info.has("callback")) {
                CallbackModel model = new CallbackModel();
                JSONObject callbackOject = info.optJSONObject("callback");
                String api = callbackOject.optString("api");
                // optInt yields 0 when result_code is missing.
                int resultCode = callbackOject.optInt("result_code");
                String resultMessage = callbackOject.optString("result_message");
                try {
                    // parameters is optional: when it is absent, unique_preorder_id keeps its
                    // default and the model is still returned.
                    JSONObject parametersOject = callbackOject.optJSONObject("parameters");
                    if (parametersOject != null) {
                        model.unique_preorder_id = parametersOject.optString("unique_preorder_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                model.api = api;
                model.result_code = resultCode;
                model.result_message = resultMessage;
                
                return model;
            } else if (info.has("checkout_success_detail")) {
                return CheckoutSuccessDetail.parseSuccessResult(object);
            } else
                return null;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    protected String getRequestMethod() {
        // These codes must match the token branches in get; ebanx_credit maps to the shorter ebanx
        // method name.
        if("cybersource".equals(mCurrentPayment))
            return "vela.checkout.cybersource.payment.complete";
        else if ("wordpay".equals(mCurrentPayment))
            return "vela.checkout.wordpay.payment.complete";
        else if("ebanx_credit".equals(mCurrentPayment))
            return "vela.checkout.ebanx.payment.complete";
        return null;
    }

}
