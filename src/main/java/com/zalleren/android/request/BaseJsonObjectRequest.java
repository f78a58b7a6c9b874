/*
 * Base for the app's JSON API requests. Subclasses supply the method path, URL, signing and
 * success parsing. Parameters go into a required map and an optional map. getUrlWithQueryString
 * adds the default parameters, lets the subclass sign, then builds the request URL plus a cache
 * key from those maps. HttpManager sends the request, feeds the response through
 * parseRequestResult, and routes the outcome through onSuccess or onFailure to the listener. Those
 * hooks turn the payload with parseSuccessResult or parseFailureResult first. The cache setters
 * fill an absolute expiry time that HttpManager applies only when it is above zero.
 */
package com.zalleren.android.request;

import android.net.Uri;
import android.text.TextUtils;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.newrelic.agent.android.NewRelic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonObjectRequest {

    /** Original Request Params */
    protected HashMap<String, String> mParams;

    /** Optional Request Params */
    protected HashMap<String, String> mOptionalParams;

    /**
     * Passed back to the listener with every result, so a single listener can tell its requests
     * apart.
     */
    private RequestType mRequestType;

    /**
     * May be null, in which case results are parsed but not delivered. HttpManager also uses it as
     * the queue tag.
     */
    private RequestResultListener mRequestResultListener;
    
    public BaseJsonObjectRequest(RequestType type, RequestResultListener resultListener) {
        mRequestType = type;
        mParams = new HashMap<String, String>();
        mOptionalParams = new HashMap<String, String>();
        this.mRequestResultListener = resultListener;
    }

    public BaseJsonObjectRequest(RequestType type) {
        this(type, null);
    }

    protected abstract String getRequestMethod();
	/**
	 * child implements the method to deal with return result if the request is
	 * successful
	 * 
	 * @param obj
	 *            retrieve the result which is in json format
	 */
	protected abstract Object parseSuccessResult(Object obj);

    /**
     * JSON body for post requests, created lazily by addBodyParam. It stays null when no body
     * field was added.
     */
    public JSONObject obj = null;


    /** key of cache */
    protected String mCacheKey = null;
    
    /** valid time of volley cache */
    private long mMaxAge = 0;

    /**
     * within this age nobody removed cache key.
     */
    public void setPermanentCache() {
        mMaxAge = Long.MAX_VALUE;
    }

    /**
     * ms
     */
    public void setDaysCache(int days) {
        // The 1000L literal keeps the product in long arithmetic. Example: days = 2 gives now +
        // 172,800,000 ms.
        mMaxAge = System.currentTimeMillis() + (1000L * 60 * 60 * 24) * days;
    }

    public void setHoursCache(int hours) {
        mMaxAge = System.currentTimeMillis() + (1000L * 60 * 60) * hours;
    }

    public void setMonthCache() {
        // 28 days = 2,419,200,000 ms. This is above the int range, so the long literal is needed
        // here.
        mMaxAge = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 28);
    }
    
    protected long getMaxAge() {
        return mMaxAge;
    }

    protected String getCacheKey() {
        return mCacheKey;
    }
    
    /**
     * Package-private. HttpManager wraps this in a WeakReference and uses it as the Volley tag, so
     * pending requests can be grouped by the listener that owns them.
     */
    Object getTag() {
    	return mRequestResultListener;
    }
    
    protected abstract String getUrl();

	/**
	 * Parsing runs even when there is no listener, so any side effects of parseSuccessResult still
	 * take place.
	 */
	void onSuccess(Object info) {
		Object result = parseSuccessResult(info);
        if (mRequestResultListener != null) {
        	mRequestResultListener.onSuccess(mRequestType, result);
        }
	}

	void onFailure(Object object) {
		Object result = parseFailureResult(object);
		if (mRequestResultListener != null) {
        	mRequestResultListener.onFailure(mRequestType, result);
        }
	}
	
	/**
	 * Returns null for a null base URL without touching the parameter maps.
	 */
	protected String getUrlWithQueryString(String urlFirst) {
		if (urlFirst == null) {
			return null;
		}

        // Defaults go in before setSign, so a signature built from mParams can cover them.
        // Repeated calls overwrite the same keys and refresh the timestamp.
        addDefaultParams();

		setSign();

        Uri.Builder builder = Uri.parse(urlFirst).buildUpon();
        Uri.Builder cacheKeyBuilder = Uri.parse(urlFirst).buildUpon();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
        	String key = entry.getKey();
        	String value = entry.getValue();
        	builder.appendQueryParameter(key,  value);
        	// sid, cv and timestamp change between sessions, versions or calls. Leaving them out
        	// of the key lets otherwise identical requests share one cached response.
        	if (!"sid".equals(key) && !"cv".equals(key) && !"timestamp".equals(key)) {
	        	cacheKeyBuilder.appendQueryParameter(key, value);
	        }
		}
        for (Map.Entry<String, String> entry : mOptionalParams.entrySet()) {
        	String key = entry.getKey();
        	String value = entry.getValue();
        	builder.appendQueryParameter(key,  value);
        	// From the optional map, sign and sid are kept out of the cache key for the same
        	// reason.
        	if (!"sign".equals(key) && !"sid".equals(key)) {
            	cacheKeyBuilder.appendQueryParameter(key, value);
            }
		}
        mCacheKey = cacheKeyBuilder.toString();
        
        return builder.build().toString();
    }
	
	/**
	 * Fills code and result from the envelope. On success, info is a JSON array for the
	 * daily-deals method and an object for every other method. On failure, error_msg is read
	 * instead. A missing info object makes getJSONObject throw. The exception is caught, so the
	 * returned result keeps code and result but has a null info. Failures, and successes whose
	 * info has a callback key, are reported to NewRelic.
	 */
	protected RequestResult parseRequestResult(JSONObject response) {
		boolean isCallBack = false;
		RequestResult requestResult = new RequestResult();
		String requestMethod = getRequestMethod();
		try {
			int code = response.optInt("code");
            String result = response.optString("result");
			requestResult.code = code;
			requestResult.result = result;
			if ("success".equals(result)) {
				if ("/homepages/dailydeals/get".equals(requestMethod)) {
					requestResult.info = response.optJSONArray("info");
				} else {
					requestResult.info = response.getJSONObject("info");
					if (requestResult.info != null && ((JSONObject) requestResult.info).has("callback")) {
						isCallBack = true;
					}
				}
			} else {
				requestResult.errorMsg = response.optString("error_msg");
				isCallBack = true;
			}
			
			if ("/socials/FACEBOOK/put".equals(requestMethod)) {
				// Example: code 5 with message "x" becomes "5:x".
				requestResult.errorMsg = requestResult.code + ":" + requestResult.errorMsg;
			}
			
			if (isCallBack) {
				if (requestMethod != null) {
					String urlStr = null;
					// payment completion, login/logoff and Zeus requests are reported over https
					if (HttpManager.getInstance().isTestEnvironment() && !HttpManager.getInstance().isHttpsEnvironment()) {
						urlStr = "http://" + MatchInterfaceFactory.getMatchInterface().getApiHost() + "/" + requestMethod;
					} else {
						if ("vela.checkout.wordpay.payment.complete".equals(requestMethod)
								|| "vela.checkout.cybersource.payment.complete".equals(requestMethod)
								|| "vela.checkout.ebanx.payment.complete".equals(requestMethod)
								|| "vela.checkout.applepay.payment.complete".equals(requestMethod)
								|| "vela.user.login".equals(requestMethod)
								|| "vela.user.logoff".equals(requestMethod)
								|| this instanceof ZeusJsonObjectRequest) {
							urlStr = "https://" + MatchInterfaceFactory.getMatchInterface().getApiHost() + "/" + requestMethod;
						} else {
							urlStr = "http://" + MatchInterfaceFactory.getMatchInterface().getApiHost() + "/" + requestMethod;
						}
					}
					NewRelic.noticeHttpTransaction(urlStr, "GET",
							requestResult.code, System.currentTimeMillis(),
							System.currentTimeMillis(), 100, 100,
							requestResult.info != null ? requestResult.info.toString() : response.toString());
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return requestResult;
	}
	
	/**
	 * subclass override this method to add its private parameter
	 */
	protected void addRequiredParam(String key, String value) {
		// A null key or value is ignored, and a repeated key overwrites the earlier value.
		if (key == null || value == null) {
			return;
		}
		mParams.put(key, value);
	}

	protected void addRequiredParam(String key, int value) {
		if (key == null) {
			return;
		}
		mParams.put(key, String.valueOf(value));
	}

	protected void addRequiredParam(String key, long value) {
		if (key == null) {
			return;
		}
		mParams.put(key, String.valueOf(value));
	}

	protected void addRequiredParam(String key, boolean value) {
		if (key == null) {
			return;
		}
		mParams.put(key, String.valueOf(value));
	}
	
	/**
	 * subclass override this method to add its private Optional parameter
	 */
	protected void addOptionalParam(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		mOptionalParams.put(key, value);
	}

	protected void addOptionalParam(String key, int value) {
		if (key == null) {
			return;
		}
		mOptionalParams.put(key, String.valueOf(value));
	}

	protected void addOptionalParam(String key, boolean value) {
		if (key == null) {
			return;
		}
		mOptionalParams.put(key, String.valueOf(value));
	}

	/**
	 * A field of the body that post sends, kept out of the URL (and so out of logs and caches): for
	 * passwords.
	 */
	protected void addBodyParam(String key, String value) {
		// Unlike the query maps, these fields stay out of the URL and the cache key.
		if (obj == null) {
			obj = new JSONObject();
		}
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** add default param */
	protected void addDefaultParams() {
		addRequiredParam("app_key", "YOUR_APP_KEY");
		addRequiredParam("client", "flash_android");
        addRequiredParam("timestamp", getTimeStamp());
        addRequiredParam("cv", AppUtil.getAppVersion());

		// language and currency are always sent
        String language = FileUtil.loadString("pref_language");
        // Falls back to "en" and "USD" when nothing is stored, so both parameters are always sent.
        if (TextUtils.isEmpty(language)) {
        	language = "en";
        }
        addRequiredParam("language", language);
        String currency = FileUtil.loadString("pref_currency");
        if (TextUtils.isEmpty(currency)) {
        	currency = "USD";
        }
        addRequiredParam("currency", currency);
	}

	/**
	 * parse request Error Result to some string
	 */
	protected Object parseFailureResult(Object object) {
		
		// Anything that is not a string passes through unchanged. A string keeps its text unless
		// one of the checks below replaces it.
		Object errorMsg = object;
		if (object instanceof String) {
			String error = (String) object;
			if (AppUtil.matchInvalidSessionKey(error)) {
				// An invalid session logs the user off, but the original message is still
				// returned.
				AppUtil.logOff();
			} else if ("can't resolve host".equalsIgnoreCase(error) || "socket time out".equalsIgnoreCase(error)) {
				errorMsg = "error, please try again";
			} else if ("[\"Invalid email or password (User)\"]".equals(error)) {
				errorMsg = AppUtil.getAppContext().getString(com.zalleren.android.R.string.user_login_faild);
			}
		}
		
		return errorMsg;
	}

    private String getTimeStamp() {
        // Uses the device's default time zone. Built on each call, so no SimpleDateFormat is
        // shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }
    
	/**
	 * set sign field
	 */
	protected abstract void setSign();
	
}
