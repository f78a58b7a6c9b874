/*
 * Fetches one page of message-center inbox entries and turns the reply into a list of InboxMessage
 * objects. A caller creates the request with a listener and then calls get with a page number and
 * size. get adds the session key when one exists, plus the paging values, and passes the request
 * to the shared HttpManager. parseSuccessResult later turns the response body into the list.
 */
package com.zalleren.android.request.msgCenter;

import android.text.TextUtils;

import com.zalleren.android.model.Message.InboxMessage;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListRequest extends ZeusJsonObjectRequest
{
    
    public MsgListRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_MSGCENTER_LIST_GET, resultListener);
    }
    
    public void get(int pageNo, int pageSize)
    {
        // The session key is added only when it is non-empty, so a request without a session is
        // still sent, just without that parameter.
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionkey))
        {
            addRequiredParam("sessionkey", sessionkey);
        }
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "/msgCenter/msgList";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        List<InboxMessage> msgs = null;
        try
        {
            // The response is parsed again from object.toString() rather than cast, so any object
            // whose string form is a JSON object works here.
            JSONObject top = new JSONObject(object.toString());
            JSONArray MsgArray = top.optJSONArray("msgList");
            msgs = new ArrayList<InboxMessage>();
            for (int i = 0; i < MsgArray.length(); i++)
            {
                JSONObject o = MsgArray.optJSONObject(i);
                
                InboxMessage msg = new InboxMessage(o);
                msgs.add(msg);
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any exception the partly filled list is thrown away and null is returned, so
            // callers get either a complete list or null.
            msgs = null;
        }
        return msgs;
    }
    
}
