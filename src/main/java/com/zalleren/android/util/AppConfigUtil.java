/*
 * Holds app-wide lookup maps for currency symbols, countries, zones and phone codes in one lazily
 * created instance. Setters replace a map with the caller's reference, and each lookup returns a
 * fallback when its map is null or empty.
 */
package com.zalleren.android.util;

import android.text.TextUtils;

import com.zalleren.android.model.Country;
import com.zalleren.android.model.Zone;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppConfigUtil {

    private HashMap<String, String> CurrencyMap;
    private HashMap<String, Country> CountryMap;
    private HashMap<String, ArrayList<Zone>> ZoneMap;
    private HashMap<String, String> PhoneCodecMap;
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfigUtil mInstance = null;
    
    private AppConfigUtil(){
        CurrencyMap = new HashMap<String, String>();
        CountryMap = new HashMap<String, Country>();
        ZoneMap = new HashMap<String, ArrayList<Zone>>();
        PhoneCodecMap = new HashMap<String, String>();
    }
    
    public String getPhoneCode(String countryId){
        String result = "";
        // Returns "" when the map is null or empty, but null when a non-empty map lacks the key.
        if(PhoneCodecMap != null && PhoneCodecMap.size() > 0){
            result = PhoneCodecMap.get(countryId);
        }
        return result;
    }
    
    public void setPhoneCodecMap(HashMap<String, String> phoneCodecMap) {
        this.PhoneCodecMap = phoneCodecMap;
    }
    
    public void setZoneMap(HashMap<String, ArrayList<Zone>> zoneMap){
        this.ZoneMap = zoneMap;
    }
    
    public ArrayList<Zone> getZoneList(String countryId){
        ArrayList<Zone> result = null;
        // Null for a missing map, an empty map or an absent country.
        if(ZoneMap != null&& ZoneMap.size() > 0){
            result = ZoneMap.get(countryId);
        }
        return result;
    }
    
    /**
     * Returns the stored map itself, so changes the caller makes are seen by later lookups.
     */
    public HashMap<String, Country> getCountryMap() {
        return CountryMap;
    }

    public void setCountryMap(HashMap<String, Country> countryMap) {
        this.CountryMap = countryMap;
    }
    
    public String getSymbold(String currency){
        String result = "";
        if(CurrencyMap != null&& CurrencyMap.size() > 0){
            result = CurrencyMap.get(currency);
            // A missing or empty symbol, or one containing "null", becomes "", so callers can
            // concatenate the result directly.
            if (TextUtils.isEmpty(result) || result.contains("null")) {
                result = "";
            }
        }
        return result;
    }

    public void setCurrencyMap(HashMap<String, String> currencies) {
        this.CurrencyMap = currencies;
    }
    
    public static AppConfigUtil getInstance(){
        if(mInstance == null){
            mInstance = new AppConfigUtil();
        }
        return mInstance;
    }

}
