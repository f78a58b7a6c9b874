package com.zalleren.android.model;

import java.io.Serializable;

/**
 * A saved address of the user, passed between screens as "EditAddress" / "SelectKey".
 */
public class Address implements Serializable {
	public String address_book_id;
	public String firstname;
	public String lastname;
	public String address;
	public String address_extra;
	public String state;
	public Zone zone;
	public Country country;
	public String tax_code_type;
	public String tax_code;
	public String phone_area_code;
	public String phone_number;
}
