/*
 * A Volley JSON request that sends its JSONObject as a URL-encoded form body instead of JSON text.
 * It parses the reply into a JSONObject using the response's charset. Callers can also override
 * the cache key and store a max age.
 */
package com.zalleren.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LitbJsonObjectRequest extends JsonObjectRequest{
    
    /**
     * Default 0; it is only stored and read by the accessors here.
     */
    private long mMaxAge = 0;
    private String mCacheKey = null;
    /**
     * Kept so that getBody can rebuild the form from the same object given to the superclass.
     */
    private JSONObject object;
    
    
    public LitbJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        object = jsonRequest;
    }
    /**
     * Set request max age.
     * 
     * @param maxAge
     */
    public void setMaxAge(long maxAge) {
        mMaxAge = maxAge;
    }
    /**
     * Get request max age.
     * @return max age, default 0
     */
    public long getMaxAge() {
        return mMaxAge;
    }
    
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }
    
    /**
     * Replaces Volley's URL-based key and returns null until setCacheKey is called.
     */
    @Override
    public String getCacheKey() {
        return mCacheKey;
    }
    
    /**
     * Encodes the request object as a form body (key=value pairs joined by '&').
     */
    @Override
    public byte[] getBody() {
        byte[] retBytes = null;
        if (object != null) {
            String body = "";
            // Pairs follow the key iterator's order, e.g. {"a":"x y","b":"1"} becomes "a=x+y&b=1&"
            // before the trim.
            Iterator<?> iter = object.keys();
            while (iter.hasNext()) {
                String key = iter.next().toString();
                String value = object.optString(key);
                try {
                	String s = new String(value.getBytes(),"UTF-8");
                	String newValue = URLEncoder.encode(s, "UTF-8");
                    body += key + "=" + newValue + "&";
                } catch (Exception e) {
                    // A failing pair is logged and left out, and the loop goes on.
                    e.printStackTrace();
                }

            }
            // With no keys the body is empty, so substring(0, -1) throws, the empty catch swallows
            // it and null is returned.
            try {
                // drop the trailing '&'
                retBytes = body.substring(0, body.length() - 1).getBytes("UTF-8");
            } catch (Exception e) {
            }
        }
        return retBytes;
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString = new String(response.data,
                    LitbHttpHeaderParser.parseCharset(response.headers));
            // The request itself goes to the header parser with the response; a bad charset or
            // malformed JSON becomes a ParseError instead of a thrown exception.
            result = Response.success(
                    JSONObjectInstrumentation.init(jsonString),
                    LitbHttpHeaderParser.parseCacheHeaders(this, response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
