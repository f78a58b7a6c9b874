/*
 * Holds a country read from JSON. Equality and hashing use country_id, but natural ordering uses
 * country_name, so sorting is alphabetical while sets treat entries with the same id as one.
 */
package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Country implements Serializable, Comparable<Country>{

	public String country_id;
	public String country_name;
	public String country_title;
	public String country_iso_code_2;
	public String country_iso_code_3;
	
	public Country(){
		
	}
	
	public Country(JSONObject jsonObj){
		// A null object leaves every field null, and missing keys become empty strings.
		if(jsonObj != null){
			country_id = jsonObj.optString("country_id");
			country_name = jsonObj.optString("country_name");
			country_title = jsonObj.optString("country_title");
			country_iso_code_2 = jsonObj.optString("country_iso_code_2");
			country_iso_code_3 = jsonObj.optString("country_iso_code_3");
		}
	}
	
	@Override
	public boolean equals(Object o) {
	    return o instanceof Country ? country_id.equals(((Country)o).country_id) : false; 
	}
	
	@Override
	public int hashCode() {
	    return country_id == null ? 0 : country_id.hashCode();
	}
	
    @Override
    public int compareTo(Country another) {
        // Case is ignored, so "france" and "France" compare as equal.
        return this.country_name.compareToIgnoreCase(another.country_name);
    }
}
