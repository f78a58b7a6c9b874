/*
 * Fetches the country list from vela.sys.countries.get through the shared HttpManager and turns
 * the reply into Country records. Parsing first caches the raw reply under "country_map". It then
 * reads or seeds the stored country preference and builds a list and an id-keyed map. The map goes
 * to AppConfigUtil and the list goes back as the result. Any exception during parsing is printed,
 * and the result is then null.
 */
package com.zalleren.android.request.system;

import android.content.Context;
import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Country;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryRequest extends VelaJsonObjectRequest {
	private static final ILogger logger = LoggerFactory.getLogger("CountryRequest");
	
	public CountryRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_COUNTRIES_GET, listener);
		setSid();
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.countries.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		try {
		    // The raw reply is cached before any parsing, so it is written even when a later step
		    // throws and null is returned.
		    FileUtil.asyncSaveString("country_map", result.toString());
			
			JSONObject json = (JSONObject)result;				
			// optJSONArray yields null when "countries" is missing; the length call below then
			// throws, and the catch returns null.
			JSONArray jsonArray = json.optJSONArray("countries");
			ArrayList<Country> countryList = new ArrayList<Country>();
			int index = 0;
			// skip ahead to the first entry without an id or name
			for(; index < jsonArray.length(); ++index) {
				JSONObject object = jsonArray.optJSONObject(index);
				String id = object.optString("country_id");
				String name = object.optString("country_name");
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
					break;
				}
			}
			
			String currentCode = null;
			String currentName = null;
			// Stays empty unless no country is stored yet, and the matching check in the loop
			// below needs a non-empty ISO code, so with a stored preference the loop never changes
			// it.
			String osCountryIsoCode = "";
			
			Context context = AppUtil.getAppContext();
			currentCode  = FileUtil.loadString(context, "pref_country");
			if (TextUtils.isEmpty(currentCode)) {
				osCountryIsoCode = Locale.getDefault().getCountry();
				logger.d("default osCountryIsoCode:" + osCountryIsoCode);
			
				// On first run the default id "223" and its name are stored now. The loop below
				// overwrites them when an entry's two-letter code matches the device locale, for
				// example locale country "DE" against country_iso_code_2 "de".
				currentCode = "223";
				currentName = "United States";
				
				FileUtil.saveString(context, "pref_country", currentCode);
				FileUtil.saveString(context, "pref_country_name", currentName);
			}		
			
			HashMap<String, Country> countryMap = new HashMap<String, Country>();
			
			// Parsing begins one past the index where the scan above stopped, so that entry and
			// any before it are not read. If the scan found no such entry, index already equals
			// the length and nothing is parsed.
			for (++index; index < jsonArray.length(); ++index) {
				JSONObject object = jsonArray.optJSONObject(index);
			
			    Country record = new Country();
			    record.country_id = object.optString("country_id");
			    record.country_name = object.optString("country_name");
			    record.country_title = object.optString("country_title");
			    record.country_iso_code_2 = object.optString("country_iso_code_2");
			    // Case-insensitive match against the locale code; if several entries match, the
			    // last one written wins.
			    if (!TextUtils.isEmpty(record.country_iso_code_2) && record.country_iso_code_2.equalsIgnoreCase(osCountryIsoCode) ) {				    					    				    
					FileUtil.saveString(context, "pref_country", record.country_id);
					FileUtil.saveString(context, "pref_country_name", record.country_name);
				}
			    
			    record.country_iso_code_3 = object.optString("country_iso_code_3");	
			    
			    // Entries with these two ISO codes are left out of both the map and the list.
			    if (!TextUtils.isEmpty(record.country_iso_code_2) && ("IR".equals(record.country_iso_code_2) || "SY".equals(record.country_iso_code_2))) {
			    	continue;
			    }
			    
			    // A duplicate country_id replaces the earlier map entry, while the list keeps both
			    // records.
			    countryMap.put(record.country_id, record);
			    
				countryList.add(record);			    
			}		
			
			AppConfigUtil.getInstance().setCountryMap(countryMap);
			
			return countryList;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
