/*
 * Holds a cart's items, special offers, messages and totals, together with its id and result
 * count.
 */
package com.zalleren.android.model;

import com.zalleren.android.model.Order.OrderTotal;

import java.util.ArrayList;

public class PartialCheckoutShoppingCartListBean
{
    public ArrayList<Object> cart_items;
    
    public ArrayList<CartItem> special_offers;
    
    public ArrayList<String> messages;
    public ArrayList<OrderTotal> cart_totals;
    public int cart_id;
    public int total_results;
    
    public PartialCheckoutShoppingCartListBean()
    {
        // Lists start empty and counters start at 0. cart_items is typed Object, so it accepts
        // entries of any type.
        cart_items = new ArrayList<Object>();
        
        special_offers = new ArrayList<CartItem>();
        
        messages = new ArrayList<String>();
        cart_totals = new ArrayList<OrderTotal>();
        
        cart_id = 0;
        total_results = 0;
    }
}
