/*
 * Base for requests to the app_server.php endpoint. It adds default params (version 1.2, json
 * format, md5 sign method, the subclass's method name, country codes and an optional session key).
 * It signs with a fixed credential string and builds an http or https URL. Subclasses supply
 * getRequestMethod and call setSid when they need the stored sid.
 */
package com.zalleren.android.request;

import android.text.TextUtils;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Country;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.HashMap;

public abstract class VelaJsonObjectRequest extends BaseJsonObjectRequest {
  public VelaJsonObjectRequest(RequestType requestType, RequestResultListener listener) {
    super(requestType, listener);
  }

  /**
   * add sid
   */
  protected void setSid() {
    // The sid is read from stored prefs and sent as an optional param, and only by subclasses that
    // call this.
    addOptionalParam("sid", FileUtil.loadString("pref_sid"));
  }

  @Override
  protected void addDefaultParams() {
    super.addDefaultParams();

    addRequiredParam("v", "1.2");
    addRequiredParam("format", "json");
    addRequiredParam("app_secret", "APP_SECRET_PLACEHOLDER");
    addRequiredParam("sign_method", "md5");
    addRequiredParam("zeus_detail", "1");
    addRequiredParam("method", getRequestMethod());
    // An empty stored country, one missing from the config map, or one lacking either ISO code
    // falls back to USA/US. Otherwise the three-letter code goes in country and the two-letter
    // code in country_code.
    String country = FileUtil.loadString("pref_country");
    if (TextUtils.isEmpty(country)) {
      addRequiredParam("country", "USA");
      addRequiredParam("country_code", "US");
    } else {
      HashMap<String, Country> countrys = AppConfigUtil.getInstance().getCountryMap();
      Country myCountry = countrys.get(country);
      if (myCountry == null
          || TextUtils.isEmpty(myCountry.country_iso_code_2)
          || TextUtils.isEmpty(myCountry.country_iso_code_3)) {
        addRequiredParam("country", "USA");
        addRequiredParam("country_code", "US");
      } else {
        addRequiredParam("country", myCountry.country_iso_code_3);
        addRequiredParam("country_code", myCountry.country_iso_code_2);
      }
    }

    String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
    // When handleSessionKey gives an empty key, no sessionkey param is sent at all.
    if (!TextUtils.isEmpty(sessionKey)) addRequiredParam("sessionkey", sessionKey);
  }

  @Override
  protected void setSign() {
    String keys = "app_key,app_secret";
    // The sign never depends on the request's params: it is the upper-cased MD5 of this fixed
    // concatenation, and keys names the two fields it covers.
    String sign = "app_keyAPP_KEY_PLACEHOLDERapp_secretAPP_SECRET_PLACEHOLDER";
    addOptionalParam("keys", keys);
    addOptionalParam("sign", AppUtil.MD5(sign).toUpperCase());
  }

  @Override
  protected String getUrl() {
    String interUrl;
    // Plain http is chosen only when the test environment is on and https is off; the other three
    // combinations use https.
    if (HttpManager.getInstance().isTestEnvironment() && !HttpManager.getInstance().isHttpsEnvironment()) {
      interUrl = String.format("http://%s/api/rest/app_server.php?", MatchInterfaceFactory.getMatchInterface().getApiHost());
    }
    // all methods, including payment and account methods, go over https
    else {
      interUrl = String.format("https://%s/api/rest/app_server.php?", MatchInterfaceFactory.getMatchInterface().getApiHost());
    }
    return getUrlWithQueryString(interUrl);
  }
}
