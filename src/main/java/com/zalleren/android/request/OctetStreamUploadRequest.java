package com.zalleren.android.request;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Collects text and file parts in a multipart builder; subclasses supply the URL and parse the
 * success result.
 */
public abstract class OctetStreamUploadRequest {
    
    /**
     * Parts accumulate across add calls and are never cleared.
     */
    private MultipartEntityBuilder mEntityBuilder = MultipartEntityBuilder.create();
    private RequestResultListener mRequestResultListener;
    private RequestType mRequestType = RequestType.TYPE_OCTET_STREAM_UPLOAD;
    
    /**
     * Construct method
     * 
     * @param l
     */
    public OctetStreamUploadRequest(RequestResultListener l) {
        mRequestResultListener = l;
    }
    
    /**
     * Get the request url.
     * @return
     */
    protected abstract String getUrl();
    
    /**
     * Post String data
     * 
     * @param name
     *            name of the data
     * @param text
     *            string value
     */
    public void addStringBody(String name, String text){
    	mEntityBuilder.addTextBody(name, text);
    }
    
    /**
     * Post file data
     * 
     * @param name
     *            name of the data
     * @param file
     *            file value
     */
    public void addFileBody(String name, File file){
    	mEntityBuilder.addBinaryBody(name, file);
    }
    
    /**
     * Parse request result
     * 
     * @param object
     * @return
     */
    protected RequestResult parseRequestResult(String object) {
        RequestResult requestResult = new RequestResult();
        try {
            JSONObject obj = JSONObjectInstrumentation.init(object);
            requestResult.code = obj.optInt("status");
            // A missing "status" reads as 0. "info" must be an array; if it is missing or of
            // another type, code keeps the status already read and info stays unset.
            requestResult.info = obj.getJSONArray("info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestResult;
    }
    
    void onSuccess(Object object) {
        // Parsing runs even when no listener is set.
        Object result = parseSuccessResult(object);
        if (mRequestResultListener != null) {
            mRequestResultListener.onSuccess(mRequestType, result);
        }
    }
    
    /**
     * Parse an object of success result.
     */
    protected abstract Object parseSuccessResult(Object object);
    
    void onFailure(Object object) {
        Object result = this.parseFailureResult(object);
        if (mRequestResultListener != null) {
            mRequestResultListener.onFailure(mRequestType, result);
        }
    }
    
    /**
     * Parse an object of failure result.
     */
    private Object parseFailureResult(Object object) {
        Object code = object;
        if (object instanceof String) {
            String strErr = (String)object;
            code = strErr;
            // Only these two messages, matched ignoring case, become a generic retry message;
            // other strings and non-string objects pass through unchanged.
            if ("can't resolve host".equalsIgnoreCase(strErr)
                    || "socket time out".equalsIgnoreCase(strErr)) {
                code = "error, please try again";
            }
        }
        return code;
    }
    
    /**
     * Get MultipartEntity object.
     */
    HttpEntity getMultipartEntity() {
        // Each call builds a new entity from all parts added so far.
        return mEntityBuilder.build();
    }
    
    /**
     * Get request result listener.
     */
    Object getTag() {
        // The listener doubles as the request tag.
        return mRequestResultListener;
    }
}
