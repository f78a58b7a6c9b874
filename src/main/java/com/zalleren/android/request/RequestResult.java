package com.zalleren.android.request;

/**
 * One API answer's envelope: code, result ("success" or not), info on success, error_msg
 * otherwise.
 */
public class RequestResult {
    public int code;
    public String result;
    public Object info;
    public String errorMsg;
}
