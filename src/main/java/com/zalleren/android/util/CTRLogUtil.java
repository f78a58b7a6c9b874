/*
 * Collects click-through tracking data and sends it to a remote endpoint without blocking the
 * caller. The lazily created singleton starts one background HandlerThread; each sendCTRLog call
 * builds a map of common fields (language, country, currency, device id, optional session key)
 * plus its own fields and posts it to that thread's handler. The handler takes messages one at a
 * time in posting order: what 2 sends the map as URL-encoded GET parameters, what 1 posts it as a
 * JSON body. Responses are read only for their status code, and failures are printed and dropped.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Country;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CTRLogUtil {

    private final static ILogger logger = LoggerFactory.getLogger("CTRLogUtil");
    private static CTRLogUtil mCTRLogUtilInstance = null;
    private static Object mLock = new Object();
    private Context mContext = null;
    private Handler mSendCTRLogHandler = null;
    private HandlerThread mSendCTRLogThread = null;

    /**
     * The lock makes concurrent first calls create only one instance, and with it only one sender
     * thread.
     */
    public static CTRLogUtil getInstance() {
        synchronized (mLock) {
            if (null == mCTRLogUtilInstance) {
                mCTRLogUtilInstance = new CTRLogUtil();
            }
        }
        return mCTRLogUtilInstance;
    }
    
    private CTRLogUtil() {
        mContext = AppUtil.getAppContext();
        initSendCTRLogThread();
    }

    /**
     * Encodes keys and values for a query string, e.g. "a b&c" becomes "a+b%26c"; UTF-8 is a
     * charset every Java platform must support, so the raw-string fallback is not expected to run.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
    
    private void initSendCTRLogThread() {
        mSendCTRLogThread = new HandlerThread("SendCTRLogThread");
        mSendCTRLogThread.start();
        // Binding the handler to the new thread's looper makes every request run on that thread,
        // one after another, off the caller's thread.
        mSendCTRLogHandler = new Handler(mSendCTRLogThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    ConcurrentHashMap<String, Object> content = (ConcurrentHashMap<String, Object>)msg.obj;
                    HttpURLConnection conn = null;
                    OutputStream outputStream = null;
                    try {
                        // Serializes the whole map with Gson and sends it as the request body;
                        // only a 3 s connect timeout is set here, with no read timeout.
                        URL mUrl = new URL("https://ctr.shop.example/ctr_tracking_mobile.php");
                        conn = (HttpURLConnection)HttpInstrumentation.openConnection(mUrl.openConnection());
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setConnectTimeout(3000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
                        outputStream = conn.getOutputStream();
                        outputStream.write(new Gson().toJson(content).getBytes("UTF-8"));
                        outputStream.flush();
                        // Reading the status code makes the request actually go out and wait for
                        // the reply; the code itself is ignored.
                        conn.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    ConcurrentHashMap<String, Object> content_get = (ConcurrentHashMap<String, Object>)msg.obj;
                    Iterator<Map.Entry<String, Object>> iterator = content_get.entrySet().iterator();
                    HttpURLConnection conn_get = null;
                    // Builds a URL such as "...php?page=home&area=top"; the pair order follows the
                    // map's iteration order, not the order the fields were put.
                    StringBuilder buf = new StringBuilder("https://ctr.shop.example/ctr_tracking_mobile.php?");
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        // ConcurrentHashMap holds no null values, so toString on each value cannot
                        // hit null.
                        buf.append(encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue().toString()) + "&");
                    }
                    // Drops the trailing '&'; the maps built here always contain "client", so
                    // there is always one to remove.
                    buf.deleteCharAt(buf.lastIndexOf("&"));
                    try {
                        URL url;
                        url = new URL(buf.toString());
                        conn_get = (HttpURLConnection)HttpInstrumentation.openConnection(url.openConnection());
                        conn_get.setConnectTimeout(3000);
                        conn_get.setReadTimeout(3000);
                        conn_get.setRequestMethod("GET");
                        conn_get.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null != conn_get) {
                            conn_get.disconnect();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    /**
     * page, area, action and featureKeys must be non-null because ConcurrentHashMap.put throws
     * NullPointerException on a null value, while pids and pid are simply left out when null. The
     * message goes to the background thread, so this returns before anything is sent.
     */
    public void sendCTRLog(String page, String area, String action, int pageSize, int pageNum, String pids, String pid, 
            String featureKeys, ConcurrentHashMap<String, Object> extras) {
        ConcurrentHashMap<String, Object> content = new ConcurrentHashMap<String, Object>();
        content.put("client", "flash_android");
        String language = FileUtil.loadString("pref_language");
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        content.put("language", language);
        String country_id = FileUtil.loadString("pref_country");
        if (TextUtils.isEmpty(country_id)) {
            content.put("country", "USA");
        } else {
            HashMap<String, Country> mCountryMap = AppConfigUtil.getInstance().getCountryMap();
            Country country = mCountryMap.get(country_id);
            // The three-letter code is used only when the stored country id is found and both its
            // two- and three-letter codes are filled; any other case falls back to "USA".
            if (country != null && !TextUtils.isEmpty(country.country_iso_code_2) && !TextUtils.isEmpty(country.country_iso_code_3)) {
                content.put("country", country.country_iso_code_3);
            } else {
                content.put("country", "USA");
            }
        }
        String currency = FileUtil.loadString("pref_currency");
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        content.put("currency", currency);
        content.put("device_uid", AppsFlyerLib.getInstance().getUniquePsuedoID());
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionkey)) {
            content.put("sessionkey", sessionkey);
        }
        content.put("featureKeys", featureKeys);
        content.put("page", page);
        content.put("area", area);
        String birthday = FileUtil.loadString("pref_birthday");
        if (!TextUtils.isEmpty(birthday)) {
            content.put("birth", birthday);
        }
        String gender = FileUtil.loadString("pref_gender");
        if (!TextUtils.isEmpty(gender)) {
            content.put("gender", gender);
        }
        content.put("action", action);
        content.put("pageSize", pageSize);
        content.put("pageNum", pageNum);
        if (null != pids) {
            content.put("pids", pids);
        }
        if (null != pid) {
            content.put("pid", pid);
        }
        
        // A stored -1 leaves recommend_type out of the request.
        int recommend_type = FileUtil.loadInt("pref_recommend_type");
        if (recommend_type != -1) {
            content.put("recommend_type", recommend_type);
        }
        
        // extras go in last, so a key in extras replaces the common field of the same name.
        if (null != extras && extras.size() > 0) {
            content.putAll(extras);
        }        
        Message msg = new Message();
        msg.what = 2;
        msg.obj = content;
        // what 2 selects the GET branch of the handler.
        mSendCTRLogHandler.sendMessage(msg);
    }
    
    /**
     * Sends only the common fields plus extras, without page, area or paging values; it uses the
     * same defaults and the same GET path as the longer overload.
     */
    public void sendCTRLog(ConcurrentHashMap<String, Object> extras) {
        ConcurrentHashMap<String, Object> content = new ConcurrentHashMap<String, Object>();
        content.put("client", "flash_android");
        String language = FileUtil.loadString("pref_language");
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        content.put("language", language);
        String country_id = FileUtil.loadString("pref_country");
        if (TextUtils.isEmpty(country_id)) {
            content.put("country", "USA");
        } else {
            HashMap<String, Country> mCountryMap = AppConfigUtil.getInstance().getCountryMap();
            Country country = mCountryMap.get(country_id);
            if (country != null && !TextUtils.isEmpty(country.country_iso_code_2) && !TextUtils.isEmpty(country.country_iso_code_3)) {
                content.put("country", country.country_iso_code_3);
            } else {
                content.put("country", "USA");
            }
        }
        String currency = FileUtil.loadString("pref_currency");
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        content.put("currency", currency);
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if(!TextUtils.isEmpty(sessionkey)) {
            content.put("sessionkey", sessionkey);
        }
        content.put("device_uid", AppsFlyerLib.getInstance().getUniquePsuedoID());
        if (null != extras && extras.size() > 0) {
            content.putAll(extras);
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = content;
        mSendCTRLogHandler.sendMessage(msg);
    }
}
