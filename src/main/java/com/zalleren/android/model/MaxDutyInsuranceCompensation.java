/*
 * The most a duty insurance compensates, with its title and currency, all as text.
 */
package com.zalleren.android.model;

public class MaxDutyInsuranceCompensation {
	public String title;
	public String description;
	public String max_compensation_value;
	public String currency;
}
