/*
 * Builds a string map from the "country_phone_codes" JSON object, read either from a raw resource
 * or from a given response string, and hands it to AppConfigUtil.
 */
package com.zalleren.android.util;

import com.zalleren.android.R;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PhoneCodeInitUtil extends ResourceInitUtil {
    public void setPhoneCodeMap() {
        parsePhoneCodeInfo(loadPhoneCodeList());
    }

    public void setPhoneCodeMap(String response) {
        parsePhoneCodeInfo(response);
    }

    private String loadPhoneCodeList() {
        InputStream in = AppUtil.getAppContext().getResources().openRawResource(R.raw.country_phone_codes);

        String data = super.loadListFile(in);

        return data;
    }

    private void parsePhoneCodeInfo(String data) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
            JSONObject codes = jsonObject.optJSONObject("country_phone_codes");
            HashMap<String, String> PhoneCodecMap = new HashMap<String, String>();
            Iterator<String> keyIters = codes.keys();
            while (keyIters.hasNext()){
                String key = keyIters.next();
                // optString stores every value as text, e.g. a numeric 44 becomes "44".
                String value = codes.optString(key);
                PhoneCodecMap.put(key,value);
            }
            // The map is handed over only after every entry is copied. A missing object or bad
            // JSON throws first, the exception is caught, and no map is set.
            AppConfigUtil.getInstance().setPhoneCodecMap(PhoneCodecMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
