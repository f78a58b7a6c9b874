/*
 * Holds a time value as text and the minimum and maximum stock quantity.
 */
package com.zalleren.android.model;

import java.io.Serializable;

public class OverseaSkuItem implements Serializable {
    public String time;
    public int stockQuantityMin;
    public int stockQuantityMax;
}
