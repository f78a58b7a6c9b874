package com.zalleren.android.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Response header helpers: the body's charset, and the cache entry of an answer.
 */
public class LitbHttpHeaderParser {

    /** The charset of the Content-Type header, UTF-8 when it names none. */
    public static String parseCharset(Map<String, String> headers) {
        return HttpHeaderParser.parseCharset(headers, "UTF-8");
    }

    /** Cache entry from the response's own cache headers. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    /**
     * Cache entry from what the app asked for: a request with a max age (an absolute expiry in
     * ms) is kept under its cache key until then, whatever the server's headers say; any other
     * request is not cached.
     */
    public static Cache.Entry parseCacheHeaders(LitbJsonObjectRequest request, NetworkResponse response) {
        long expiry = request.getMaxAge();
        if (expiry <= 0 || request.getCacheKey() == null) {
            return null;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.allResponseHeaders = response.allHeaders;
        entry.serverDate = System.currentTimeMillis();
        entry.ttl = expiry;
        entry.softTtl = expiry;
        return entry;
    }
}
