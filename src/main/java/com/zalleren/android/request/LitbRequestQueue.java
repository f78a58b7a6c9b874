/*
 * A Volley request queue whose cancelAll matches requests by the object held in a WeakReference
 * tag, compared by identity, rather than by the tag itself.
 */
package com.zalleren.android.request;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;

public class LitbRequestQueue extends RequestQueue {
    public LitbRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
    @Override
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @SuppressWarnings("rawtypes")
			@Override
            public boolean apply(Request<?> request) {
            	// The cast requires every queued request's tag to be a WeakReference or null; a
            	// null tag or a cleared reference never matches.
            	WeakReference realTag = (WeakReference) request.getTag();
                return realTag != null && realTag.get() == tag;
            }
        });
    }
}
