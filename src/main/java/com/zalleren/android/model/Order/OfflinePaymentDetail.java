/*
 * Holds the three identifiers of an offline payment read from JSON and reports whether any of them
 * is missing.
 */
package com.zalleren.android.model.Order;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

import org.json.JSONObject;

public class OfflinePaymentDetail {
    protected final static ILogger logger =
            LoggerFactory.getLogger("OfflinePaymentDetail");

    public String order_id = null;
    public String customer_id = null;
    public String opc_token = null;

    public OfflinePaymentDetail() {}

    public OfflinePaymentDetail(JSONObject json) {
        if (json != null) {
            order_id = json.optString("order_id");
            customer_id = json.optString("customer_id");
            opc_token = json.optString("opc_token");
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. A null json, or one absent key (which optString
     * turns into ""), therefore makes this true, and Order relies on that to replace the detail
     * with null.
     */
    public boolean isEmpty() {
        if (TextUtils.isEmpty(order_id)
                || TextUtils.isEmpty(customer_id)
                || TextUtils.isEmpty(opc_token)) {
            return true;
        }
        return false;
    }
}
