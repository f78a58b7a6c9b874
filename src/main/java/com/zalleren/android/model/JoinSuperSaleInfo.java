package com.zalleren.android.model;

/**
 * Whether the product takes part in a super sale, with the server's info text.
 */
public class JoinSuperSaleInfo {
	public boolean isJoinSuperSale;
	public String info;
}
