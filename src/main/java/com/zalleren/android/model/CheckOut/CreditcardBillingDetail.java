/*
 * Serializable state for paying by credit card: the chosen card and billing address, a
 * tokenization token, the preorder id, post data with its target URL, address formats, order
 * totals, saved cards and an optional stored card token.
 */
package com.zalleren.android.model.CheckOut;

import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditcardBillingDetail implements Serializable
{

	public String selected_card_id;

	public String checkout_cybersource_token;

	public String billing_address_id;

	public String unique_preorder_id;

	public String api;

	public String post_data;
    public String action_url;

	public ArrayList<AddressFormat> mAddressFormatList = new ArrayList<AddressFormat>();

	public ArrayList<OrderTotal> OrderTotalList = new ArrayList<OrderTotal>();

	public ArrayList<Card> mCardList = new ArrayList<Card>();

	public CardToken cardToken;
	public boolean token_enabled; 
	public ShopingCartListRequest.Message message;

}
