/*
 * Holds one styled element parsed from a css_body JSON array.
 */
package com.zalleren.android.model.Message;

public class CssBody {
    public String text;
    public String name;
    public int fontSize;
    public int color;
    public String align;
    public String type;
}
