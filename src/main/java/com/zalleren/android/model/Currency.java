/*
 * Holds one currency's code, symbol, display text, number formatting settings and a position
 * value.
 */
package com.zalleren.android.model;

public class Currency
{
    public String currency_code;
    public String currency_symbol;
    public String currency_text;
    public int decimal_places;
    public String decimal_point;
    public String symbol_left;
    public String thousands_point;
    public int position;
}
