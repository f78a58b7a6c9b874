/*
 * Builds a full order from one JSON object in a single constructor, including its items, packages,
 * totals and status history. Nested objects go to the Coupon, AddressFormat, OfflinePaymentDetail,
 * OrderTotal, OrderItem, OrderPackage and OrderStatus constructors, each of which copies its own
 * keys. Group-buying state is gathered while parsing: is_groupbuying_ongoing becomes true when any
 * direct item, or any item inside a package, reports group-buying status 1. Lists stay null when
 * their array key is missing, and a null JSON leaves every field at its default.
 */
package com.zalleren.android.model.Order;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AddressFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order {
    private final static ILogger logger =
            LoggerFactory.getLogger("Order");

    public String order_id;
    public String unique_preorder_id;
    public String display_order_id;
    public String display_order_date;
    public String display_order_total;
    public int total_items_count;
    public AddressFormat formated_billing_address;
    public AddressFormat formated_shipping_address;
    public String display_shipping_method;
    public String display_payment_method;
    public Coupon coupon;
    public boolean allow_complete_checkout;
    public boolean allow_edit;
    public boolean allow_complete_payment;
    public int group_count;
    public String group_buying_order_status;
    public String group_buying_order_status_code;
    public String group_buying_order_status_tps;
    /**
     * Null unless the JSON holds a detail whose three identifiers are all non-empty.
     */
    public OfflinePaymentDetail offline_payment_detail = null;
    public String payment_method_code;
    public ArrayList<OrderTotal> order_totals;

    public int order_items_count;
    public ArrayList<OrderItem> order_items;
    public ArrayList<String> order_latest_status;
    public int order_packages_count;
    public ArrayList<OrderPackage> order_packages;

    public String current_order_status_title;
    public String current_order_status_estimate_time;

    /**
     * Only ever set to true during parsing and never reset, so one ongoing item anywhere is
     * enough.
     */
    public boolean is_groupbuying_ongoing = false;

    public String current_order_status;
    public int current_order_status_id;
    public ArrayList<OrderStatus> order_statuses_history;

    public Order() {}

    public Order(JSONObject json) {
        if (json != null) {
            order_id = json.optString("order_id");
            unique_preorder_id = json.optString("unique_preorder_id");
            display_order_id = json.optString("display_order_id");
            display_order_date = json.optString("display_order_date");
            display_order_total = json.optString("display_order_total");
            total_items_count = json.optInt("total_items_count");
            // The nested address object is passed on even when absent, so AddressFormat then
            // receives null.
            formated_billing_address = new AddressFormat(
                    json.optJSONObject("formated_billing_address"));
            formated_shipping_address = new AddressFormat(
                    json.optJSONObject("formated_shipping_address"));
            display_shipping_method = json.optString("display_shipping_method");
            display_payment_method = json.optString("display_payment_method");
            // Always non-null: a missing coupon key still produces a Coupon whose fields are null.
            coupon = new Coupon(json.optJSONObject("coupon"));
            allow_complete_checkout = json.optBoolean("allow_complete_checkout");
            allow_edit = json.optBoolean("allow_edit");
            allow_complete_payment = json.optBoolean("allow_complete_payment");

            // Built first and cleared below by isEmpty. Callers therefore see either null or a
            // detail with order_id, customer_id and opc_token all filled.
            offline_payment_detail = new OfflinePaymentDetail(json.optJSONObject("offline_payment_detail"));

            // A group_buying value that is not an object makes optJSONObject return null, and the
            // inner check then skips it. That leaves group_count at 0 and the status strings null.
            if(json.has("group_buying")){
                JSONObject group_buying_obj = json.optJSONObject("group_buying");
                if(group_buying_obj != null){
                    group_count = group_buying_obj.optInt("group_count");
                    group_buying_order_status = group_buying_obj.optString("order_status");
                    group_buying_order_status_code = group_buying_obj.optString("order_status_code");
                    group_buying_order_status_tps = group_buying_obj.optString("order_status_tips");
                }
            }
            if(offline_payment_detail.isEmpty()){
                offline_payment_detail = null;
            }

            payment_method_code = json.optString("payment_method_code");

            // order_totals is null when the key is missing but an empty list when the array is
            // empty, so callers must handle both.
            JSONArray jarrTotals = json.optJSONArray("order_totals");
            if(jarrTotals != null){
                order_totals = new ArrayList<OrderTotal>();
                for (int i = 0; i < jarrTotals.length(); i++) {
                    JSONObject obj = jarrTotals.optJSONObject(i);
                    OrderTotal orderTotal = new OrderTotal(obj);
                    if (orderTotal != null) {
                        order_totals.add(orderTotal);
                    }
                }
            }
            /* Order Items */
            order_items_count = json.optInt("order_items_count");
            // order_items_count above is read as sent and not compared with this array. Null
            // elements are skipped, so the list can be shorter than the array.
            JSONArray jarrItems = json.optJSONArray("order_items");
            if (jarrItems != null) {
                order_items = new ArrayList<OrderItem>();
                for (int i = 0; i < jarrItems.length(); i++) {
                    JSONObject objOrderItem = jarrItems.optJSONObject(i);
                    if (objOrderItem != null) {
                        OrderItem orderItem = new OrderItem(objOrderItem);
                        order_items.add(orderItem);
                        // Status 1 counts as ongoing. Items without a group_buying object keep -1
                        // and never set the flag.
                        if (orderItem.groupbuying_status == 1) {
                            is_groupbuying_ongoing = true;
                        }
                    }
                }
            }

            JSONArray jarrStatus = json.optJSONArray("order_latest_status");
            if (jarrStatus != null) {
                order_latest_status = new ArrayList<String>();
                for (int i = 0; i < jarrStatus.length(); i++) {
                    // optString never returns null here, so every index adds an entry and the list
                    // keeps the array's length and order.
                    String strStatus = jarrStatus.optString(i);
                    order_latest_status.add(strStatus);
                }
            }
            /* Order Packages */
            order_packages_count = json.optInt("order_packages_count");
            // order_packages_count is also read as sent. Each package receives this order's
            // order_id, which is read at the top of the constructor, so that assignment must stay
            // before this loop.
            JSONArray jarrOrderPackage = json.optJSONArray("order_packages");
            if (jarrOrderPackage != null) {
                order_packages = new ArrayList<OrderPackage>();
                for (int i = 0; i < jarrOrderPackage.length(); i++) {
                    // A null element still becomes an OrderPackage, but one whose fields are all
                    // defaults, including a null order_id.
                    JSONObject jsonObjPackage = jarrOrderPackage.optJSONObject(i);
                    OrderPackage orderPackage = new OrderPackage(order_id, jsonObjPackage);
                    order_packages.add(orderPackage);
                    // Package flags are OR-ed into the order flag, matching the check on direct
                    // items above.
                    if (orderPackage.is_groupbuying_ongoing) {
                        is_groupbuying_ongoing = true;
                    }
                }
            }

            /* order statuses */
            JSONObject order_statuses_progress = json.optJSONObject("order_statuses_progress");
            // The title and estimate time stay null unless order_statuses_progress,
            // current_progress and progress_message are all present objects.
            if (order_statuses_progress != null) {
                JSONObject current_progress = order_statuses_progress.optJSONObject("current_progress");
                if (current_progress != null) {
                    JSONObject progress_message = current_progress.optJSONObject("progress_message");
                    if (progress_message != null) {
                        current_order_status_title = progress_message.optString("title");
                        current_order_status_estimate_time = progress_message.optString("estimated_shipping_time");
                        // The pattern ignores case, so <br/> is removed too, while a spaced form
                        // such as <BR /> is kept. For example, "3-5 days<BR/>" becomes "3-5 days".
                        if (current_order_status_estimate_time != null) {
                            // remove the <BR/> element
                            current_order_status_estimate_time = current_order_status_estimate_time.replaceAll("(?i)<BR/>", "");
                        }
                    }
                }
            }

            // As with packages, a null element still adds an OrderStatus, whose fields are then
            // all null.
            JSONArray jarrOrderstatusHis = json.optJSONArray("order_statuses_history");
            if (jarrOrderstatusHis != null) {
                order_statuses_history = new ArrayList<OrderStatus>();
                for (int i = 0; i < jarrOrderstatusHis.length(); i++) {
                    JSONObject jsonObjOrderStatusHis = jarrOrderstatusHis.optJSONObject(i);
                    OrderStatus orderStatus = new OrderStatus(jsonObjOrderStatusHis);
                    order_statuses_history.add(orderStatus);
                }
            }
            // These top-level status fields do not depend on the progress block above; a missing
            // id reads as 0.
            current_order_status = json.optString("current_order_status");
            current_order_status_id = json.optInt("current_order_status_id");
        }
    }
}
