/*
 * Fetches the currency list from vela.sys.currencies.get and parses it into Currency records. The
 * raw reply is cached under "currency_map" first. Each entry is then read, three codes are
 * dropped, and the rest go into a list and a code-to-symbol map that is passed to AppConfigUtil. A
 * missing "currencies" array or any exception gives a null result, and in those cases the map is
 * not updated.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.model.Currency;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyRequest extends VelaJsonObjectRequest {
	public CurrencyRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_CURRENCIES_GET, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.currencies.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		try {
			// Written before the array is checked, so the cache is updated even when null is
			// returned.
			FileUtil.asyncSaveString("currency_map", result.toString());
			
			JSONObject json = (JSONObject)result;				
			JSONArray jsonArray = json.optJSONArray("currencies");	
			if (jsonArray != null) {
				ArrayList<Currency> currencyList = new ArrayList<Currency>();
				HashMap<String, String> currencyMap = new HashMap<String, String>();
				for(int i = 0; i < jsonArray.length(); ++i) {				
					// A non-object element gives null here, and the field reads below then throw
					// into the catch, which discards the whole list.
					JSONObject object = jsonArray.optJSONObject(i);
					
					Currency record = new Currency();
					record.currency_code = object.optString("currency_code");
					record.currency_text = object.optString("currency_text");
					record.symbol_left = object.optString("symbol_left");
					record.currency_symbol = object.optString("currency_symbol");
					record.decimal_point = object.optString("decimal_point");
				    record.thousands_point = object.optString("thousands_point");
				    record.decimal_places = object.optInt("decimal_places");
				    record.position = object.optInt("position");
				    
				    // optString returns an empty string for a missing code, so this comparison
				    // does not throw; "AED", "CNY" and "SAR" are excluded from both outputs.
				    if (record.currency_code.equals("AED")
				    	|| record.currency_code.equals("CNY")
				    	|| record.currency_code.equals("SAR")) {
				    	continue;
				    }
				    
				    // Map values hold only the symbol; a repeated code keeps the last symbol seen.
				    currencyMap.put(record.currency_code, record.currency_symbol);
					currencyList.add(record);
				}
				
				AppConfigUtil.getInstance().setCurrencyMap(currencyMap);
				
				return currencyList;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
