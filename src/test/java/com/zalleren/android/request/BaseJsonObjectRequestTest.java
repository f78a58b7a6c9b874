/*
 * Checks, under Robolectric, the shared behaviour of request classes through three concrete ones:
 * how a request's URL and cache key are built, how the sign parameter is computed for the Vela and
 * Zeus styles, how the JSON reply envelope becomes a RequestResult, and how failure texts are
 * rewritten. setUp stores a known API host and session id and picks the network mode before every
 * test, so each URL is built from the same known state.
 */
package com.zalleren.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zalleren.android.R;
import com.zalleren.android.request.deals.DailyDealsHomepageGet;
import com.zalleren.android.request.system.CurrencyRequest;
import com.zalleren.android.request.user.FacebookBindingZeusRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of BaseJsonObjectRequest that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class BaseJsonObjectRequestTest {

    @Before
    public void setUp() {
        FileUtil.saveString("pref_api_host", "shop.test");
        FileUtil.saveString("pref_sid", "SID1");
        // HttpManager is reached through getInstance, so these flags are shared state; setting
        // both here keeps the first test, which expects an https URL, independent of what ran
        // before.
        HttpManager.getInstance().setInTestNetwork(false);
        HttpManager.getInstance().setInHttpsNetwork(true);
    }

    @Test
    public void velaUrlCarriesMethodSignAndSidButCacheKeyLeavesOutSessionParts() {
        CurrencyRequest request = new CurrencyRequest(null);
        Uri url = Uri.parse(request.getUrl());
        assertEquals("https", url.getScheme());
        assertEquals("/api/rest/app_server.php", url.getPath());
        assertEquals("vela.sys.currencies.get", url.getQueryParameter("method"));
        assertEquals("SID1", url.getQueryParameter("sid"));
        assertEquals("en", url.getQueryParameter("language"));
        assertEquals("USD", url.getQueryParameter("currency"));
        assertEquals("USA", url.getQueryParameter("country"));
        // The expected sign is the uppercased MD5 of each key followed directly by its value, with
        // app_key before app_secret, the same two keys the cache key lists below.
        assertEquals(AppUtil.MD5("app_keyAPP_KEY_PLACEHOLDERapp_secretAPP_SECRET_PLACEHOLDER").toUpperCase(),
                url.getQueryParameter("sign"));

        // The cache key leaves out the per-session and per-call parts (sid, timestamp, cv, sign),
        // so the same request made under another session or at another time gives the same key; it
        // keeps the method and names the signed keys.
        Uri key = Uri.parse(request.getCacheKey());
        assertNull(key.getQueryParameter("sid"));
        assertNull(key.getQueryParameter("timestamp"));
        assertNull(key.getQueryParameter("cv"));
        assertEquals("vela.sys.currencies.get", key.getQueryParameter("method"));
        assertNull(key.getQueryParameter("sign"));
        assertEquals("app_key,app_secret", key.getQueryParameter("keys"));
    }

    @Test
    public void zeusSignIsTheMd5OfTheSortedRequiredParams() {
        FacebookBindingZeusRequest request = new FacebookBindingZeusRequest(null);
        request.addRequiredParam("accessToken", "tok");
        Uri url = Uri.parse(request.getUrl());
        assertEquals("/api/v1/socials/FACEBOOK/put", url.getPath());
        assertEquals("SID1", url.getQueryParameter("sid"));
        StringBuilder signed = new StringBuilder();
        // The sign is rebuilt here independently: a TreeMap orders mParams by key, and each key is
        // joined to its value with no separator, so accessToken with tok contributes
        // "accessTokentok".
        for (java.util.Map.Entry<String, String> e : new TreeMap<>(request.mParams).entrySet()) {
            signed.append(e.getKey()).append(e.getValue());
        }
        assertEquals(AppUtil.MD5(signed.toString()).toUpperCase(), url.getQueryParameter("sign"));
    }

    @Test
    public void envelopeGivesInfoOnSuccessAndErrorMessageOnFailure() throws Exception {
        CurrencyRequest request = new CurrencyRequest(null);
        RequestResult ok = request.parseRequestResult(
                new JSONObject("{\"code\":0,\"result\":\"success\",\"info\":{\"a\":1}}"));
        assertEquals("success", ok.result);
        assertEquals(1, ((JSONObject) ok.info).getInt("a"));

        RequestResult fail = request.parseRequestResult(
                new JSONObject("{\"code\":7,\"result\":\"fail\",\"error_msg\":\"bad\"}"));
        assertEquals(7, fail.code);
        assertEquals("bad", fail.errorMsg);

        // The Facebook binding request puts the code before the message, so code 1002 with
        // "denied" gives "1002:denied", where CurrencyRequest above gives only "bad".
        RequestResult facebook = new FacebookBindingZeusRequest(null).parseRequestResult(
                new JSONObject("{\"code\":1002,\"result\":\"fail\",\"error_msg\":\"denied\"}"));
        assertEquals("1002:denied", facebook.errorMsg);

        // info may be a JSON array as well as an object, so callers cast it according to the
        // request.
        RequestResult deals = new DailyDealsHomepageGet(null).parseRequestResult(
                new JSONObject("{\"code\":0,\"result\":\"success\",\"info\":[1,2]}"));
        assertEquals(2, ((JSONArray) deals.info).length());
    }

    @Test
    public void failureTextsAreMadeReadable() {
        CurrencyRequest request = new CurrencyRequest(null);
        // A socket timeout text becomes a fixed retry message, the login error array becomes a
        // localized string, and any other string passes through unchanged.
        assertEquals("error, please try again", request.parseFailureResult("Socket Time Out"));
        assertEquals(AppUtil.getAppContext().getString(R.string.user_login_faild),
                request.parseFailureResult("[\"Invalid email or password (User)\"]"));
        assertEquals("other", request.parseFailureResult("other"));
        // A non-string argument does not come back as a String, so the text mapping covers String
        // input only.
        assertFalse(request.parseFailureResult(3) instanceof String);
    }
}
