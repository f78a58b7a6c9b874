/*
 * Holds a minimum and a maximum price as strings, serializable for passing between components.
 */
package com.zalleren.android.model;

import java.io.Serializable;

public class PriceInterval implements Serializable{
	public String min_price;
	public String max_price;
}
