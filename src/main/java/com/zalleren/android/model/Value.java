/*
 * Holds one selectable option value of a SKU, with price, quantity and availability kept as
 * strings.
 */
package com.zalleren.android.model;

public class Value {
    // 例如Shirt Length
    public String title;
    // 例如Long Sleeve
    public String name;
    public int image_position;
    public String value_id;
    public String sku_id;
    public String price;
    public String quantity;
    // 该Value是否可用（重复值的情况下），false可用
    public String unavailable  = "false";
}
