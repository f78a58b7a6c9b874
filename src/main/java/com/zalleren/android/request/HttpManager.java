/*
 * Process-wide, lazily created gateway that runs BaseJsonObjectRequest and upload requests on a
 * single Volley queue. The queue has a disk cache and a cookie-keeping LitbHurlStack. sendRequest
 * wraps a request in a LitbJsonObjectRequest whose listeners pass parsed results back into the
 * request's onSuccess or onFailure hooks. It also sets the retry policy, a weak tag and an
 * optional cache lifetime. The test and https flags are read by BaseJsonObjectRequest when it
 * picks the reporting URL scheme. The cookie methods forward to the stack built with the queue.
 */
package com.zalleren.android.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.util.AppUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

    private static final ILogger logger = LoggerFactory.getLogger(HttpManager.class.getSimpleName());

    private static HttpManager mInstance;

    private boolean mInTestNetwork;

    private boolean mUseHttps;

    private Context mContext;

    private LitbRequestQueue mRequestQueue;

    private RetryPolicy mDefaultRetryPolicy;
    
    private LitbHurlStack mStack;

    private HttpManager() {
    	mInTestNetwork = false;
    	// Defaults: production network, https on.
    	mUseHttps = true;
        mContext = AppUtil.getAppContext();
        mRequestQueue = newRequestQueue();
        // Each attempt waits up to 60,000 ms, with one retry and a backoff multiplier of 1.0, so
        // the retry also waits 60,000 ms.
        mDefaultRetryPolicy = new DefaultRetryPolicy(1 * 60 * 1000, 1, 1.0f);
    }

    /**
     * Synchronized, so concurrent first callers still get a single instance and a single request
     * queue.
     */
    public static synchronized HttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpManager();
        }
        return mInstance;
    }

    public boolean isTestEnvironment() {
        return mInTestNetwork;
    }

    public void setInTestNetwork(boolean inTestNetwork) {
    	this.mInTestNetwork = inTestNetwork;
    }
    
    public boolean isHttpsEnvironment() {
    	return this.mUseHttps;
    }

    public void setInHttpsNetwork(boolean inHttpsNetwork) {
    	this.mUseHttps = inHttpsNetwork;
    }
    
    /** 
     * Cancels all queued requests matching the given tag.
     */ 
    public void cancelAll(Object tag) {
    	mRequestQueue.cancelAll(tag);
    }
    
    public void get(BaseJsonObjectRequest request) {
		sendRequest(Method.GET, request);
    }

	public void post(BaseJsonObjectRequest request) {
		sendRequest(Method.POST, request);
	}
	
	private void sendRequest(int method, final BaseJsonObjectRequest request) {
		final String realUrl = request.getUrl();
		// Any URL containing "sid", even inside another name or value, needs a session id. When
		// getSessionId returns false the request is not sent and onFailure gets network_error.
		if (realUrl.contains("sid")) {

            if (!RequestUtil.getSessionId(mContext, null)) {
                request.onFailure(mContext.getString(com.zalleren.android.R.string.network_error));
                return;
            }
        }
		
        // getUrl is called a second time here, so the URL that is sent comes from this call.
        LitbJsonObjectRequest jsonObjectRequest = new LitbJsonObjectRequest(method, request.getUrl(), request.obj, new Response.Listener<JSONObject> () {
            @Override
            public void onResponse(JSONObject response) {
                final RequestResult requestResult = request.parseRequestResult(response);
                // Only a result of "success" counts as success. Anything else goes to onFailure
                // with the parsed error message.
                if ("success".equals(requestResult.result)) {
                    request.onSuccess(requestResult.info);
                } else {
                    request.onFailure(requestResult.errorMsg);
                }
            }
		}, new Response.ErrorListener() {
			
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	// Connection-level errors get the generic network_error text. Other errors are
	        	// parsed from the error response body.
	        	if (error instanceof NetworkError) {
		        	request.onFailure(mContext.getString(com.zalleren.android.R.string.network_error));
		        } else {
                    RequestResult requestResult;
		        	try {
                        // A missing networkResponse, an unknown charset or a body that is not JSON
                        // all throw. Each lands in the catch and reports network_error.
                        byte[] data = error.networkResponse.data;
                        String charset = LitbHttpHeaderParser.parseCharset(error.networkResponse.headers);
                        String result = new String(data, charset);
						requestResult = request.parseRequestResult(JSONObjectInstrumentation.init(result));
					} catch (Exception e) {
						request.onFailure(mContext.getString(com.zalleren.android.R.string.network_error));
						return;
					}
					request.onFailure(requestResult.errorMsg);
		        }
	        }
        }) {
			@Override
    		public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Every JSON request sends the custom user agent built by getUserAgent.
				headers.put("User-agent", getUserAgent());
				return headers;
			}
		};
		jsonObjectRequest.setRetryPolicy(mDefaultRetryPolicy);
        Object tag = request.getTag();
        if (tag != null) {
        	// set weakReference object for tag
        	WeakReference<Object> realTag = new WeakReference<Object>(tag);
        	// A weak reference, so a queued request does not keep its listener alive.
        	jsonObjectRequest.setTag(realTag);
        }
		
		long maxAge = request.getMaxAge();
		// Only a positive expiry, set through one of the request's cache setters, turns on
		// caching. It also supplies the key built by getUrlWithQueryString.
		if (maxAge > 0) {
            jsonObjectRequest.setMaxAge(maxAge);
            jsonObjectRequest.setCacheKey(request.getCacheKey());
        }
		
		mRequestQueue.add(jsonObjectRequest);
	}

    public void post(final OctetStreamUploadRequest request) {

        MultipartRequest multipartRequest = new MultipartRequest(request.getUrl(), request.getMultipartEntity(), new Response.Listener<String> () {

            @Override
            public void onResponse(String response) {
                RequestResult requestResult = request.parseRequestResult(response);
                // Uploads judge success by code == 0 instead of the result string. On failure they
                // pass the info payload to onFailure.
                if (requestResult.code == 0) {
                    request.onSuccess(requestResult.info);
                } else {
                    request.onFailure(requestResult.info);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    request.onFailure(mContext.getString(com.zalleren.android.R.string.network_error));
                } else {
                    RequestResult requestResult;
                    try {
                        byte[] data = error.networkResponse.data;
                        String charset = LitbHttpHeaderParser.parseCharset(error.networkResponse.headers);
                        String result = new String(data, charset);
                        // The upload request parses raw text, unlike the JSONObject path above.
                        requestResult = request.parseRequestResult(result);
                    } catch (Exception e) {
                        request.onFailure(mContext.getString(com.zalleren.android.R.string.network_error));
                        return;
                    }
                    request.onFailure(requestResult.errorMsg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-agent", getUserAgent());
                return headers;
            }
        };

        multipartRequest.setRetryPolicy(mDefaultRetryPolicy);
        Object tag = request.getTag();
        if (tag != null) {
            // set weakReference object for tag
            WeakReference<Object> realTag = new WeakReference<Object>(tag);
            multipartRequest.setTag(realTag);
        }

        mRequestQueue.add(multipartRequest);
    }

	/**
	 * Spaces in brand and model become underscores. The parenthesised fields are separated by
	 * semicolons: SDK level, release, screen width_height, network type, brand, model and
	 * language.
	 */
	private static String getUserAgent() {
		return "ZalleRen " + AppUtil.getAppVersion() 
				+ "(Android; " + Build.VERSION.SDK_INT
				+ "; " + Build.VERSION.RELEASE 
				+ "; " + AppUtil.getScreenWidth() + "_" + AppUtil.getScreenHeight()
				+ "; " + AppUtil.getNetWorkType()
				+ "; " + Build.BRAND.replaceAll(" ", "_")
				+ "; " + Build.MODEL.replaceAll(" ", "_")
				+ "; " + Locale.getDefault().getLanguage()
				+ ")";
	}
    
    private LitbRequestQueue newRequestQueue() {
        File cacheDir = new File(mContext.getCacheDir(), "volley");
        logger.d("cacheDir:" + cacheDir);
        // 8 * 1024 * 1024 = 8,388,608 bytes of disk cache, stored under the app cache's volley
        // folder.
        Cache diskCache = new DiskBasedCache(cacheDir, 8 * 1024 * 1024);
        // Kept in a field so the cookie methods can reach the stack's store.
        mStack = new LitbHurlStack();
        Network network = new BasicNetwork(mStack);
        LitbRequestQueue queue = new LitbRequestQueue(diskCache, network);
        // Started here, so requests start being processed as soon as they are added.
        queue.start();
        return queue;
    }
    
    /**
     * 清除过期的cookie
     */
    public void clearCookies() {
    	if (mStack != null) {
    		// Removes only out-of-date cookies, not all of them.
    		mStack.clearCookies();
    	}
    }
    
    public List<HttpCookie> getCookies() {
    	List<HttpCookie> cookies = null;
    	if (mStack != null) {
    		cookies = mStack.getCookies();
    	}
    	// Null when no stack exists.
    	return cookies;
    }
  
}
