package com.zalleren.android.request;

/**
 * Listener
 * 
 */
public interface RequestResultListener {
    /**
     * On request fail callback.
     * 
     * @param requestType
     * @param response
     */
    void onFailure(RequestType requestType, Object response);
    
    /**
     * On request success callback.
     * 
     * @param requestType
     * @param response
     */
    void onSuccess(RequestType requestType, Object response);
}
