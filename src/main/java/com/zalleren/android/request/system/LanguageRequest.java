/*
 * Fetches the language list from vela.sys.languages.get and parses it into Language records,
 * dropping Malay. While parsing, it compares each code with the stored "pref_language" and saves
 * the matching entry's display text under "pref_language_show". It caches nothing else and shares
 * no map. It returns the list, or null when the array is missing or parsing fails.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.model.Language;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageRequest extends VelaJsonObjectRequest {
	public LanguageRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_LANGUAGES_GET, listener);
		setSid();
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.languages.get";
	}


	@Override
	protected Object parseSuccessResult(Object result) {
		try {
			JSONObject json = (JSONObject)result;				
			JSONArray jsonArray = json.optJSONArray("languages");
			if (jsonArray != null) {
			    // Read once before the loop and compared against each entry's code.
			    String currentLanguage = FileUtil.loadString("pref_language");			    	
				ArrayList<Language> languageList = new ArrayList<Language>();
				for(int i = 0; i < jsonArray.length(); ++i) {				
					JSONObject object = jsonArray.optJSONObject(i);
					
					Language record = new Language();
				    record.language_id = object.optString("language_id");
					record.language_code = object.optString("language_code");
					record.language_name = object.optString("language_name");
					record.language_text = object.optString("language_text");
					record.url_prefix = object.optString("url_prefix");
					record.seo_key = object.optString("seo_key");
					record.position = object.optInt("position");
					// filter the Malay language
					if ("ms".equals(record.language_code)) {
						continue;
					}
					
					// The skipped "ms" entry never sets the display text; if several entries share
					// the current code, the last one's text is kept.
					if (record.language_code.equals(currentLanguage)) {
						FileUtil.saveString("pref_language_show", record.language_text);
					}
						
					languageList.add(record);
				}
					
				return languageList;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		return null;
	}
}
