/*
 * Builds the app's country lookup from a JSON country list, by default the bundled countries raw
 * resource, and records the user's country in saved preferences. Every parse goes through
 * parseCountryInfo, which replaces the id-keyed map held by AppConfigUtil and returns the parsed
 * list. setCountry parses again and then searches that list for the device locale's country.
 */
package com.zalleren.android.util;

import android.text.TextUtils;

import com.zalleren.android.R;
import com.zalleren.android.model.Country;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryInitUtil extends ResourceInitUtil {

    public void setCountryMap() {
        String countryListString = loadCountryList();
        parseCountryInfo(countryListString);
    }

    /**
     * Lets a caller supply the JSON text itself instead of reading the bundled resource.
     */
    public void setCountryMap(String countryListString) {
        parseCountryInfo(countryListString);
    }

    /**
     * Picks the user's country from the default locale by matching its region code, ignoring case,
     * against each entry's two-letter ISO code; a match overwrites the saved id and name. Parsing
     * here also refreshes the AppConfigUtil map as a side effect.
     */
    public void setCountry() {
        String countryIsoCode = Locale.getDefault().getCountry();
        ArrayList<Country> countries = (ArrayList<Country>) parseCountryInfo(loadCountryList());
        if (countries != null) {
            for (Country country : countries) {
                if (!TextUtils.isEmpty(country.country_iso_code_2) && country.country_iso_code_2.equalsIgnoreCase(countryIsoCode)) {
                    FileUtil.saveString("pref_country", country.country_id);
                    FileUtil.saveString("pref_country_name", country.country_name);
                    return;
                }
            }
        }
        // Reached when parsing failed or no entry matched; the hard-coded default is written only
        // when no country id was saved before, so an earlier choice survives.
        String country_id = FileUtil.loadString("pref_country");
        if (TextUtils.isEmpty(country_id)) {
            String country_name = "United States";
            country_id = "223";
            String country_code3 = "USA";
            FileUtil.saveString("pref_country", country_id);
            FileUtil.saveString("pref_country_name", country_name);
            FileUtil.saveString("pref_country_code3", country_code3);
        }
    }

    private String loadCountryList() {
        InputStream is = AppUtil.getAppContext().getResources().openRawResource(R.raw.countries);
        String json = loadListFile(is);
        return json;
    }

    /**
     * Returns an ArrayList of Country, or null on any exception, for example when the text is not
     * JSON or has no "countries" array; on failure the shared map is left untouched.
     */
    private Object parseCountryInfo(String json) {
        try {
            JSONObject allJson = JSONObjectInstrumentation.init(json);
            JSONArray countrieslist = allJson.optJSONArray("countries");
            ArrayList<Country> countries = new ArrayList<Country>();
            // Countries are read only after the first entry missing an id or name.
            int index;
            // Example: with entries [missing id, A, B] this stops at index 0 and the second loop
            // reads A and B; if every entry has both fields, index ends at the array length and an
            // empty list and map are produced.
            for (index = 0; index < countrieslist.length(); index++) {
                JSONObject listJson = countrieslist.optJSONObject(index);
                String country_id = listJson.optString("country_id");
                String country_name = listJson.optString("country_name");
                if (TextUtils.isEmpty(country_id) || TextUtils.isEmpty(country_name)) {
                    break;
                }
            }
            HashMap<String, Country> CountryMap = new HashMap<String, Country>();
            for (int i = index + 1; i < countrieslist.length(); i++) {
                JSONObject listJson = countrieslist.optJSONObject(i);
                Country country = new Country();
                country.country_id = listJson.optString("country_id");
                country.country_name = listJson.optString("country_name");
                country.country_title = listJson.optString("country_title");
                country.country_iso_code_2 = listJson.optString("country_iso_code_2");
                country.country_iso_code_3 = listJson.optString("country_iso_code_3");
                // A later entry with the same id replaces the earlier one in the map, while the
                // list keeps both.
                CountryMap.put(country.country_id, country);
                countries.add(country);
            }
            AppConfigUtil.getInstance().setCountryMap(CountryMap);
            return countries;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
