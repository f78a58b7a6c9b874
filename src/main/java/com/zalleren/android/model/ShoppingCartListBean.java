/*
 * Plain container for a cart: its items, special offers, messages and order totals, all starting
 * as empty lists, and a result count starting at 0.
 */
package com.zalleren.android.model;

import com.zalleren.android.model.Order.OrderTotal;

import java.util.ArrayList;

public class ShoppingCartListBean {

	public ArrayList<CartItem> cart_items = new ArrayList<CartItem>();
	public ArrayList<CartItem> special_offers = new ArrayList<CartItem>();
	public ArrayList<String> messages = new ArrayList<String>();
	public ArrayList<OrderTotal> cart_totals = new ArrayList<OrderTotal>();
	public int total_results = 0;
}
