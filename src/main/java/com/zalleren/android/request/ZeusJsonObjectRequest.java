/*
 * Base for requests to the /api/v1 REST path. It adds version 1.1 and the stored sid, then signs
 * all collected params sorted by key. The request method is appended to the URL path. Subclasses
 * can call addCountryOptionalParams for country codes.
 */
package com.zalleren.android.request;

import android.text.TextUtils;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Country;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ZeusJsonObjectRequest extends BaseJsonObjectRequest {
  public ZeusJsonObjectRequest(RequestType requestType, RequestResultListener listener) {
    super(requestType, listener);
  }

  public ZeusJsonObjectRequest(RequestType requestType) {
    super(requestType);
  }

  @Override
  protected void addDefaultParams() {
    super.addDefaultParams();

    addRequiredParam("v", "1.1");
    // The sid is required here and is loaded even when the stored value is empty.
    addRequiredParam("sid", FileUtil.loadString("pref_sid"));
  }

  @Override
  protected void setSign() {
    // sign over all params, sorted by key
    TreeMap<String, String> params = new TreeMap<String, String>(mParams);
    // Pairs are joined with no separator in ascending key order. For example, {v=1.1, sid=ab}
    // gives "sidabv1.1". Any param added after this runs is not covered, and sign itself is added
    // last, so it is left out of its own input.
    StringBuilder signB = new StringBuilder(params.size());
    Set<Map.Entry<String, String>> entries = params.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      signB.append(entry.getKey()).append(entry.getValue());
    }
    addOptionalParam("sign", AppUtil.MD5(signB.toString()).toUpperCase());
  }

  @Override
  protected String getUrl() {
    String method = getRequestMethod();
    String interUrl;
    if (HttpManager.getInstance().isTestEnvironment() && !HttpManager.getInstance().isHttpsEnvironment()) {
      interUrl = String.format("http://%s/api/v1", MatchInterfaceFactory.getMatchInterface().getApiHost());
    }
    else {
      interUrl = String.format("https://%s/api/v1", MatchInterfaceFactory.getMatchInterface().getApiHost());
    }
    return getUrlWithQueryString(interUrl + method);
  }

  /**
   * support iso_code_2 and iso_code_3
   */
  protected void addCountryOptionalParams() {
    // Uses the same fallback as the Vela request (USA/US unless the stored country maps to a
    // Country with both ISO codes), but sends the codes as optional params.
    String country = FileUtil.loadString("pref_country");
    if (TextUtils.isEmpty(country)) {
      addOptionalParam("country", "USA");
      addOptionalParam("country_code", "US");
    } else {
      HashMap<String, Country> countrys = AppConfigUtil.getInstance().getCountryMap();
      Country myCountry = countrys.get(country);
      if (myCountry == null
          || TextUtils.isEmpty(myCountry.country_iso_code_2)
          || TextUtils.isEmpty(myCountry.country_iso_code_3)) {
        addOptionalParam("country", "USA");
        addOptionalParam("country_code", "US");
      } else {
        addOptionalParam("country", myCountry.country_iso_code_3);
        addOptionalParam("country_code", myCountry.country_iso_code_2);
      }
    }
  }
}
