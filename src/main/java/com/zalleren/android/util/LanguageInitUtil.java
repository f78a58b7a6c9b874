/*
 * Picks the app language from the device locale. setAppLanguage reads a JSON language list from a
 * raw resource and turns its "languages" array into Language objects. It then saves the code and
 * display text of the first entry whose code equals the locale's language code into the
 * "pref_language" and "pref_language_show" preferences. With no match, an earlier saved choice is
 * kept, and English is stored only when no choice exists yet.
 */
package com.zalleren.android.util;

import android.text.TextUtils;

import com.zalleren.android.R;
import com.zalleren.android.model.Language;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageInitUtil extends ResourceInitUtil {
    public void setAppLanguage() {
        // The cast is unchecked. A null result from a failed load passes through and makes
        // setLanguage use its fallback.
        ArrayList<Language> languageList = (ArrayList<Language>) loadLanguageList();

        setLanguage(languageList);
    }

    private Object loadLanguageList() {
        InputStream in = AppUtil.getAppContext().getResources().openRawResource(R.raw.language_list);

        String data = super.loadListFile(in);

        Object obj = null;
        try {
            JSONObject object = JSONObjectInstrumentation.init(data);
            obj = parseLanguageInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void setLanguage(ArrayList<Language> languageList) {
        String localeLanguage = Locale.getDefault().getLanguage();
        if(languageList != null) {
            for (Language language : languageList) {
                // Matching is exact on the lowercase code that Locale.getLanguage returns, e.g. a
                // device in "de" matches only an entry whose language_code is "de".
                if (language.language_code.equals(localeLanguage)) {
                    FileUtil.saveString("pref_language",language.language_code);
                    FileUtil.saveString("pref_language_show",language.language_text);
                    return;
                }
            }
        }
        // Reached on no match or on a null list. A language saved earlier is left as it is.
        if (TextUtils.isEmpty(FileUtil.loadString(AppUtil.getAppContext(),"pref_language"))){
            FileUtil.saveString("pref_language","en");
            FileUtil.saveString("pref_language_show","English");
        }
    }

    private Object parseLanguageInfo(Object obtain) {
        try {
            JSONObject jsonObject = (JSONObject) obtain;
            JSONArray jsonArray = jsonObject.optJSONArray("languages");
            // A missing "languages" array, or any exception while reading entries, gives null
            // rather than a partial list.
            if (jsonArray != null) {
                ArrayList<Language> list = new ArrayList<Language>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.optJSONObject(i);
                    Language info = new Language();
                    info.language_code = jObject.optString("language_code");
                    info.language_text = jObject.optString("language_text");
                    list.add(info);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
