/*
 * Holds one coupon's id, code, amount, expiry and currency as strings read from JSON.
 */
package com.zalleren.android.model.Order;

import org.json.JSONObject;

public class Coupon {
    public String coupon_id;
    public String coupon_code;
    public String coupon_amount;
    public String coupon_expire_date;
    public String currency;

    public Coupon(){}

    /**
     * Order always builds one, and a null json from a missing coupon key leaves every field null.
     */
    public Coupon(JSONObject json){
        if (json != null) {
            coupon_id=json.optString("coupon_id");
            coupon_code=json.optString("coupon_code");
            coupon_amount=json.optString("coupon_amount");
            coupon_expire_date=json.optString("coupon_expire_date");
            currency=json.optString("currency");
        }
    }
}
