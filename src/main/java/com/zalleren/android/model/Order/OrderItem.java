/*
 * Parses one ordered product from JSON, including its SKU attributes, nested free gifts and
 * group-buying details. The display_skus strings are split into Color, Size and TrimColor on a
 * DisplaySku. Free gifts are parsed recursively by this same constructor. The group_buying object
 * fills the flat group-buying fields, which Order and OrderPackage read to detect an ongoing group
 * purchase.
 */
package com.zalleren.android.model.Order;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable {
    public String item_id;
    public String item_name;
    public String item_title;
    public String item_url;
    public String item_qty;
    public String original_price;
    public String thumbnail_img_url;
    public String sale_price;
    public String total_price;
    public String currency;
    public String is_discount;
    public String discount;
    /**
     * The constructor does not read this from JSON; it starts false until something else sets it.
     */
    public Boolean has_reviewed = false;
    public DisplaySku display_skus;
    public Boolean has_fba_sku;
    public ArrayList<OrderItem> freegifts;
    /*group buying*/
    public int accomplish_nums;
    public String group_buy_code;
    public String groupbuying_id;
    public int is_sponsor;
    public int joined_nums;
    public String groupbuying_orders_id;
    /**
     * -1 marks an item without a group_buying object. Once that object is present a missing status
     * reads as 0, and 1 is what callers treat as ongoing.
     */
    public int groupbuying_status=-1;
    public String groupbuying_status_name;
    public String groupbuying_status_tips;
    public OrderItem(){}

    public OrderItem(JSONObject json) {
        if (json != null) {
            item_id = json.optString("item_id");
            JSONArray arrSkus = json.optJSONArray("display_skus");
            // display_skus stays null when the array is missing or empty. Later entries for the
            // same attribute overwrite earlier ones.
            if (arrSkus != null && arrSkus.length() > 0) {
                display_skus = new DisplaySku();
                for (int i = 0; i < arrSkus.length(); i++) {
                    String strTmp = arrSkus.optString(i);
                    // The colon is checked first, so "Size:M-L" splits on it into Size and "M-L".
                    // The split must give exactly two parts: "Color:" yields one because trailing
                    // empty strings are dropped, and "a:b:c" yields three, so both are ignored.
                    if (strTmp.contains(":")) {
                        String[] arr = strTmp.split(":");
                        if (arr != null && arr.length == 2) {
                            // Keys are matched against Color and Size ignoring case. Any other
                            // key, such as "Style", stores its value in TrimColor.
                            if (arr[0].compareToIgnoreCase("Color") == 0) {
                                display_skus.Color = arr[1];
                            } else if (arr[0].compareToIgnoreCase("Size") == 0) {
                                display_skus.Size = arr[1];
                            } else {
                                display_skus.TrimColor = arr[1];
                            }
                        }

                    } else if (strTmp.contains("-")) {
                        // Reached only when there is no colon. A value with its own hyphen, like
                        // "Color-dark-red", splits into three parts and is ignored.
                        String[] arr = strTmp.split("-");
                        if (arr != null && arr.length == 2) {
                            if (arr[0].compareToIgnoreCase("Color") == 0) {
                                display_skus.Color = arr[1];
                            } else if (arr[0].compareToIgnoreCase("Size") == 0) {
                                display_skus.Size = arr[1];
                            } else {
                                display_skus.TrimColor = arr[1];
                            }
                        }
                    } else if (display_skus.Color == null) {
                        // no separator: the whole entry is taken as the color unless one was parsed
                        display_skus.Color = strTmp;
                    }
                }

            }
            has_fba_sku = json.optBoolean("has_fba_sku");
            item_name = json.optString("item_name");
            item_title = json.optString("item_title");
            item_url=json.optString("item_url");
            thumbnail_img_url = json.optString("thumbnail_img_url");
            item_qty = json.optString("item_qty");
            original_price=json.optString("original_price");
            sale_price=json.optString("sale_price");
            total_price=json.optString("total_price");
            currency=json.optString("currency");
            is_discount=json.optString("is_discount");
            discount=json.optString("discount");

            // Always non-null and empty when freegifts is absent, unlike display_skus.
            freegifts=new ArrayList<OrderItem>();
            JSONArray jarr=json.optJSONArray("freegifts");
            if(jarr!=null){
                for(int i=0;i<jarr.length();i++){
                    try {
                        // Each gift is parsed by this constructor, so a gift can carry its own
                        // freegifts and SKU data. A JSONException on one element is printed and
                        // that element is skipped.
                        JSONObject sumObjItem=(JSONObject)jarr.get(i);
                        OrderItem orderitem = new OrderItem(sumObjItem);
                        freegifts.add(orderitem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // group buying info
            if(json.has("group_buying")){
                // A group_buying value that is not an object gives null here and leaves every
                // group-buying field at its default.
                JSONObject groupbuying_obj = json.optJSONObject("group_buying");
                if(groupbuying_obj != null){
                    accomplish_nums = groupbuying_obj.optInt("accomplish_nums");
                    group_buy_code = groupbuying_obj.optString("group_buy_code");
                    groupbuying_id = groupbuying_obj.optString("groupbuying_id");
                    is_sponsor = groupbuying_obj.optInt("is_sponsor");
                    joined_nums = groupbuying_obj.optInt("joined_nums");
                    groupbuying_orders_id = groupbuying_obj.optString("orders_id");
                    groupbuying_status = groupbuying_obj.optInt("status");
                    groupbuying_status_name = groupbuying_obj.optString("status_name");
                    groupbuying_status_tips = groupbuying_obj.optString("status_tips");
                }
            }
        }
    }


    /**
     * A non-static inner class, so each instance holds a reference to the OrderItem that created
     * it. Fields stay null until a matching SKU entry sets them.
     */
    public class DisplaySku implements Serializable{
        public String Color;
        public String Size;
        public String TrimColor;
    }
}
