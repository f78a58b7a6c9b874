/*
 * Holds one entry of an order's status history, copied key by key from JSON.
 */
package com.zalleren.android.model.Order;

import org.json.JSONObject;

public class OrderStatus {
    public String status_id;
    public String status_name;
    public String formated_date;
    public String formated_time;
    public String display_text;

    public OrderStatus() {}

    /**
     * A null json leaves all fields null, and missing keys become empty strings.
     */
    public OrderStatus(JSONObject json) {
        if (json != null) {
            status_id = json.optString("status_id");
            status_name = json.optString("status_name");
            formated_date = json.optString("formated_date");
            formated_time = json.optString("formated_time");
            display_text = json.optString("display_text");
        }
    }
}
