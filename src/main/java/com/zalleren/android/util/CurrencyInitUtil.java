/*
 * Builds the currency code to symbol map from a JSON currency list, by default the bundled
 * currencies raw resource, and records the user's currency in saved preferences. parseCurrencyInfo
 * pushes the map into AppConfigUtil and returns the parsed list. setCurrency searches that list
 * for the currency of the device's default locale.
 */
package com.zalleren.android.util;

import android.text.TextUtils;

import com.zalleren.android.R;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyInitUtil extends ResourceInitUtil {

    public void setCurrencyMap() {
        String currencyListString = loadCurrencyList();
        parseCurrencyInfo(currencyListString);
    }

    public void setCurrencyMap(String currencyListString) {
        parseCurrencyInfo(currencyListString);
    }

    /**
     * Currency.getInstance throws for a locale with no usable country. The code then stays the
     * empty string, no entry can match, and the fallback path runs. The comparison below is exact
     * and case-sensitive.
     */
    public void setCurrency() {
        String currencyIsoCode = "";
        try {
            currencyIsoCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<com.zalleren.android.model.Currency> currencies = (ArrayList<com.zalleren.android.model.Currency>) parseCurrencyInfo(loadCurrencyList());
        if (currencies != null) {
            for (com.zalleren.android.model.Currency currency : currencies) {
                if (currency.currency_code.equals(currencyIsoCode)) {
                    FileUtil.saveString("pref_currency", currency.currency_code);
                    FileUtil.saveString("pref_currency_text", currency.currency_text);
                    return;
                }
            }
        }
        // The US Dollar default is stored only when no currency was saved before, so a previous
        // choice is kept.
        String currency_code = FileUtil.loadString("pref_currency");
        if (TextUtils.isEmpty(currency_code)) {
            String currency_text = "US Dollar";
            currency_code = "USD";
            FileUtil.saveString("pref_currency", currency_code);
            FileUtil.saveString("pref_currency_text", currency_text);
        }
    }

    private String loadCurrencyList() {
        InputStream is = AppUtil.getAppContext().getResources().openRawResource(R.raw.currencies);
        String json = loadListFile(is);
        return json;
    }

    /**
     * Returns an ArrayList of the model Currency, or null when the text does not parse, has no
     * "currencies" array, or has an element that is not an object. The shared map is replaced only
     * on success. Missing fields become empty strings through optString.
     */
    private Object parseCurrencyInfo(String json) {
        try {
            JSONObject allJson = JSONObjectInstrumentation.init(json);
            JSONArray currencieslist = allJson.optJSONArray("currencies");
            if (currencieslist != null) {
                ArrayList<com.zalleren.android.model.Currency> currencies = new ArrayList<com.zalleren.android.model.Currency>();
                HashMap<String, String> CurrencyMap = new HashMap<String, String>();
                for (int i = 0; i < currencieslist.length(); i++) {
                    JSONObject listJson = currencieslist.optJSONObject(i);
                    com.zalleren.android.model.Currency currency = new com.zalleren.android.model.Currency();
                    currency.currency_code = listJson.optString("currency_code");
                    currency.currency_text = listJson.optString("currency_text");
                    currency.currency_symbol = listJson.optString("currency_symbol");
                    // Duplicate codes keep the last symbol in the map but appear twice in the
                    // list.
                    CurrencyMap.put(currency.currency_code, currency.currency_symbol);
                    currencies.add(currency);
                }
                AppConfigUtil.getInstance().setCurrencyMap(CurrencyMap);
                return currencies;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
