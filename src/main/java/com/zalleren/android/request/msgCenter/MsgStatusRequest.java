/*
 * Asks the message-center status endpoint whether there are new messages or new flash sales, and
 * builds a DialogMessage from the reply. get adds the session key and the stored last
 * deals-refresh time, each only when it is non-empty, then submits through HttpManager.
 * parseSuccessResult reads two flags from the top level of the reply and the dialog content from
 * the nested "info" object.
 */
package com.zalleren.android.request.msgCenter;

import android.text.TextUtils;

import com.zalleren.android.model.Message.DialogMessage;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class MsgStatusRequest extends ZeusJsonObjectRequest
{
    
    public MsgStatusRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_MSGCENTER_STATUS_GET, resultListener);
    }
    
    public void get()
    {
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionkey))
        {
            addRequiredParam("sessionkey", sessionkey);
        }
        // The value saved under the "pref_last_refresh_deals_time" preference is sent as
        // flashSaleTime. When nothing is saved, the parameter is left out.
        String lastGetTime = FileUtil.loadString("pref_last_refresh_deals_time");
        
        if (!TextUtils.isEmpty(lastGetTime))
        {
            addRequiredParam("flashSaleTime", lastGetTime);
            
        }
        
        HttpManager.getInstance().get(this);
    }
    
    @Override
    protected String getRequestMethod()
    {
        return "/msgCenter/msgStatus";
    }
    
    @Override
    protected Object parseSuccessResult(Object object)
    {
        // Starts from an empty DialogMessage, so a failure before parseMessage returns still hands
        // back a non-null object with default flags.
        DialogMessage dialogMessage = new DialogMessage();
        try
        {
            JSONObject info = (JSONObject)object;
            boolean isHaveNewMsgs = info.optBoolean("isHaveNewMsgs");
            boolean isHaveNewFlashSale = info.optBoolean("isHaveNewFlashSale");
            JSONObject info1 = info.optJSONObject("info");
            dialogMessage = DialogMessage.parseMessage(info1);
            // The flags are read before parseMessage and set after it, because parseMessage
            // replaces dialogMessage with a new object. Setting them earlier would lose them.
            dialogMessage.isHaveNewMsgs = isHaveNewMsgs;
            dialogMessage.isHaveNewFlashSale = isHaveNewFlashSale;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dialogMessage;
    }
    
}
