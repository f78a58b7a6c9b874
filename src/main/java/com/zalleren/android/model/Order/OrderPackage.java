/*
 * Parses one shipment of an order: the package flags and texts, a ShippedPackageInfo and the
 * OrderItem list inside it. The owning order's id is passed in rather than read from JSON.
 * is_groupbuying_ongoing summarizes the items so Order can merge it into its own flag.
 */
package com.zalleren.android.model.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPackage {
    public String order_id;
    public String order_package_id;
    public String package_id;
    public boolean is_package_received;
    public boolean is_status_shipped;
    public String delivery_vendor;
    public String display_shipping_method;
    public String package_message;
    public String package_status;
    public boolean is_groupbuying_ongoing = false;
    public ShippedPackageInfo shipped_package_info;
    public ArrayList<OrderItem> package_items;

    /**
     * A null json leaves every field at its default, including order_id, even though orderId was
     * supplied.
     */
    public OrderPackage(String orderId, JSONObject json) {
        if (json != null) {
            order_id = orderId;
            order_package_id = json.optString("order_package_id");
            package_id = json.optString("package_id");
            is_package_received = json.optBoolean("is_package_received");
            is_status_shipped = json.optBoolean("is_status_shipped");
            delivery_vendor = json.optString("delivery_vendor");
            display_shipping_method = json.optString("display_shipping_method");
            package_message = json.optString("package_message");
            package_status = json.optString("package_status");
            // Always non-null for a non-null json; its fields are null when shipped_package_info
            // is absent.
            shipped_package_info = new ShippedPackageInfo(
                    json.optJSONObject("shipped_package_info"));
            JSONArray jsonArray = json.optJSONArray("package_items");
            // package_items stays null for a missing or empty array. A null element still adds an
            // OrderItem with status -1.
            if (jsonArray != null && jsonArray.length() > 0) {
                package_items = new ArrayList<OrderItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    OrderItem orderItem = new OrderItem(jsonArray.optJSONObject(i));
                    package_items.add(orderItem);
                    if (orderItem.groupbuying_status == 1) {
                        is_groupbuying_ongoing = true;
                    }
                }
            }
        }
    }
}
