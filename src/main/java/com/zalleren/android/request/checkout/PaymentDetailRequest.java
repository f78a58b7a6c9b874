/*
 * Fetches the billing detail of a preorder for one payment method and parses it into a
 * CreditcardBillingDetail. The pm code given at construction is consulted in several places.
 * getRequestMethod picks the remote method from it, and parseSuccessResult uses it to pick the
 * nested detail object, the token key and the card-list key, so all these switches must list the
 * same codes. get sends only unique_preorder_id before handing the request to HttpManager. For
 * cybersource the parser also turns iframe_info.post_fields into a URL-encoded form body, which it
 * stores together with action_url.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.Card;
import com.zalleren.android.model.CheckOut.CardToken;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
 * Description : Payment Detail
 */
public class PaymentDetailRequest extends  VelaJsonObjectRequest {
    
    /**
     * Payment code chosen by the caller; the constructor replaces this default, and every switch
     * below compares against it.
     */
    private String mCurrentPayment = "cybersource";
    public PaymentDetailRequest(String pmCode , RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_PAYMENT_DETAIL_GET, listener);
        setSid();
        mCurrentPayment = pmCode;
    }
    /**
     * Sends only the preorder id; everything else is chosen by the pm code through
     * getRequestMethod.
     */
    public void get(int uniquePreorderId) {
        

        // 添加参数
        addRequiredParam("unique_preorder_id", uniquePreorderId);

        // 添加 request
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            CreditcardBillingDetail creditcardBillingDetail = new CreditcardBillingDetail();
            JSONObject info = (JSONObject)object;
            JSONObject cyJsonObject = null;
            // realtimebank and globalcollect share gc_payment_detail. Any code outside the five
            // leaves cyJsonObject null.
            if("cybersource".equals(mCurrentPayment)){
                cyJsonObject = info.optJSONObject("cybersource_payment_detail");
            }else if("wordpay".equals(mCurrentPayment)){
                cyJsonObject = info.optJSONObject("wordpay_payment_detail");
            }else if ("realtimebank".equals(mCurrentPayment) || "globalcollect".equals(mCurrentPayment)){
                cyJsonObject = info.optJSONObject("gc_payment_detail");
            }else if ("ebanx_credit".equals(mCurrentPayment)){
                cyJsonObject = info.optJSONObject("ebanx_payment_detail");
            }else if ("astropay".equals(mCurrentPayment)){
                cyJsonObject = info.optJSONObject("astropay_payment_detail");
            }
            // A missing detail object, or an unhandled code, gives null rather than an empty
            // detail.
            if(cyJsonObject == null){return null;}
            
            if("cybersource".equals(mCurrentPayment)){
                // Every provider's token is stored in checkout_cybersource_token, so callers read
                // one field whatever the code.
                creditcardBillingDetail.checkout_cybersource_token = cyJsonObject.optString("checkout_cybersource_token");
            }else if("wordpay".equals(mCurrentPayment)){
                creditcardBillingDetail.checkout_cybersource_token = cyJsonObject.optString("checkout_wordpay_token");
            }else if ("realtimebank".equals(mCurrentPayment) || "globalcollect".equals(mCurrentPayment)){
                creditcardBillingDetail.checkout_cybersource_token = cyJsonObject.optString("checkout_gc_token");
            }else if("ebanx_credit".equals(mCurrentPayment)){
                creditcardBillingDetail.checkout_cybersource_token = cyJsonObject.optString("checkout_ebanx_token");
            }else if ("astropay".equals(mCurrentPayment)){
                creditcardBillingDetail.checkout_cybersource_token = cyJsonObject.optString("checkout_astropay_token");
            }
            // Only wordpay and cybersource carry token data. token_enabled defaults to false, and
            // cardToken stays unset when no token object is present.
            if("wordpay".equals(mCurrentPayment) || "cybersource".equals(mCurrentPayment)){
                creditcardBillingDetail.token_enabled = cyJsonObject.optBoolean("token_enabled", false);
                JSONObject token = cyJsonObject.optJSONObject("token");
                if(token != null){
                    creditcardBillingDetail.cardToken = CardToken.parseJasonCardToken(token);
                }
            }
            
            creditcardBillingDetail.unique_preorder_id = cyJsonObject.optString("unique_preorder_id");
            creditcardBillingDetail.billing_address_id = cyJsonObject.optString("billing_address_id");
            creditcardBillingDetail.selected_card_id = cyJsonObject.optString("selected_card_id");
            
            // Addresses keep the server's order. An element that is not a JSON object makes the
            // cast throw, and the whole parse then returns null.
            JSONArray addressFormatList = cyJsonObject.optJSONArray("billing_address");
            if (addressFormatList != null) {
                int size = addressFormatList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject objectitem = (JSONObject) addressFormatList.get(i);
                    AddressFormat item = new AddressFormat(objectitem);
                    
                    creditcardBillingDetail.mAddressFormatList.add(item);
                }
            }
            
            JSONArray orderTotalList = cyJsonObject.optJSONArray("order_totals");
            if (orderTotalList != null) {
                int size = orderTotalList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject objectitem = (JSONObject) orderTotalList.get(i);
                    OrderTotal item = new OrderTotal(objectitem);
                    
                    creditcardBillingDetail.OrderTotalList.add(item);
                }
            }
            
            // Each provider has its own card-list key inside the detail object. The list is only
            // converted into Card objects after post_data has been built.
            JSONArray cardList = null ;
            if("cybersource".equals(mCurrentPayment))
                cardList = cyJsonObject.optJSONArray("cybersource_billing_cards");
            else if ("wordpay".equals(mCurrentPayment))
                cardList = cyJsonObject.optJSONArray("wordpay_billing_cards");
            else if ("realtimebank".equals(mCurrentPayment) || "globalcollect".equals(mCurrentPayment))
                cardList = cyJsonObject.optJSONArray("gc_billing_cards");
            else if ("ebanx_credit".equals(mCurrentPayment))
                cardList = cyJsonObject.optJSONArray("ebanx_billing_cards");
            else if ("astropay".equals(mCurrentPayment))
                cardList = cyJsonObject.optJSONArray("astropay_billing_cards");
            
            String result = "";
            // post_data and action_url are filled only for cybersource; for every other code they
            // keep their defaults.
            if("cybersource".equals(mCurrentPayment)){
                String txt = "";
                Iterator<?> nkeys = info.keys(); 
                while(nkeys.hasNext()) 
                {
                    String nkey = nkeys.next().toString(); 
                    txt = txt + " " + nkey; 
                    
                } 
                // iframe_info is read from the top-level reply, not from the detail object. If it
                // or post_fields is absent, the call on null throws and the method returns null.
                JSONObject iframeInfo = info.optJSONObject("iframe_info");
                String actionUrl = iframeInfo.optString("action_url");
                creditcardBillingDetail.action_url = actionUrl;
                JSONObject postDataObject = iframeInfo.optJSONObject("post_fields");
                Iterator<?> keys = postDataObject.keys(); 
                // 将 post_fields 拼成 URL 编码的表单数据
                while(keys.hasNext()) 
                {
                    // Each entry becomes "key=value&" in keys() iteration order, with both parts
                    // URL-encoded. For example, amount 10.00 gives "amount=10.00&" and a value "a
                    // b" gives "a+b". An empty value, or the literal text "null", gives "key=&".
                    String key = keys.next().toString();
                    String value = postDataObject.optString(key);
                    key = new String (key.getBytes(),"UTF-8");
                    key = URLEncoder.encode(key, "UTF-8");
                    if (TextUtils.isEmpty(value) || "null".equals(value) ) {
                        result = result + key + "="+ "&";
                    }else {
                        value = new String (value.getBytes(),"UTF-8");
                        value = URLEncoder.encode(value, "UTF-8");
                        result = result + key + "="+ value+ "&";
                    }
                } 
                // Drops the trailing ampersand, so "a=1&b=&" becomes "a=1&b=". If post_fields has
                // no keys, result is empty, substring throws, and the catch returns null.
                result = result.substring(0,result.length()-1);
                creditcardBillingDetail.post_data = result;
            }
            
            if (cardList != null) {
                int size = cardList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject objectitem = (JSONObject) cardList.get(i);
                    Card card = new Card(objectitem);
                    creditcardBillingDetail.mCardList.add(card);
                }
            }
            
            // Only the first message is used, after it passes through
            // ShopingCartListRequest.parseMessage.
            JSONArray j = info.optJSONArray("messages");
            if (j != null && j.length()>0) {
                String message = j.optString(0);
                creditcardBillingDetail.message = ShopingCartListRequest.parseMessage(message);
            }
            return creditcardBillingDetail;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    
    @Override
    protected String getRequestMethod() {
        // realtimebank gets its own realtime method here, although the parser reads its reply from
        // the shared gc_payment_detail key.
        if("cybersource".equals(mCurrentPayment))
            return "vela.checkout.cybersource.payment.detail.get";
        else if("wordpay".equals(mCurrentPayment)){
            return "vela.checkout.wordpay.payment.detail.get";
        }else if ("globalcollect".equals(mCurrentPayment)){
            return "vela.checkout.gc.payment.detail.get";
        }else if ("ebanx_credit".equals(mCurrentPayment)){
            return "vela.checkout.ebanx.payment.detail.get";
        }else if ("astropay".equals(mCurrentPayment)){
            return "vela.checkout.astropay.payment.detail.get";
        }else if ("realtimebank".equals(mCurrentPayment)){
            return "vela.checkout.realtime.payment.detail.get";
        }
        return null;
    }
}
