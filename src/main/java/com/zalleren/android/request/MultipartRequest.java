package com.zalleren.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Posts an HttpEntity as the body and delivers the response text as a String.
 */
public class MultipartRequest extends Request<String> {
	
	// the response listener
	private final Response.Listener<String> mListener;
	// the request data
	private HttpEntity mEntity;

	/**
	 * constructor
	 * @param url
	 * @param entity
	 * @param listener
	 * @param errorListener
	 */
	public MultipartRequest(String url, HttpEntity entity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		
		// Always POST; the method cannot be chosen.
		super(Method.POST, url, errorListener); 
		mEntity = entity;
		mListener = listener;
	}

	/**
	 * get header, in this case append the boundary
	 */
	@Override
	public String getBodyContentType() {
		
		// The entity's content type carries the multipart boundary, so the header must come from
		// the same entity that writes the body.
		return mEntity.getContentType().getValue(); 
	}

	/**
	 * get the post param
	 */
	@Override
	public byte[] getBody() {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// An IOException fails the request instead of sending a partial body.
		try {
			mEntity.writeTo(bos);
		} catch (IOException e) {
			throw new IllegalStateException("Could not write the request entity", e);
		}
		
		return bos.toByteArray();
	}

	/**
	 * response
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		
		Response<String> result;
		try{
			String data = new String(response.data, LitbHttpHeaderParser.parseCharset(response.headers));
			result = Response.success(data, LitbHttpHeaderParser.parseCacheHeaders(response));
		}catch(UnsupportedEncodingException donothing){
			result = Response.error(new ParseError(donothing));
		}catch(Exception e){
		    result = Response.error(new ParseError(e));
		}
		
		return result;
	}

	@Override
	protected void deliverResponse(String response) {
		
		// mListener must be non-null; the constructor does not check it.
		mListener.onResponse(response);		
	}
}
