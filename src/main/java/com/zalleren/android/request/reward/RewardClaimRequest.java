/*
 * Posts a reward claim for one device to the "/appreward/claim" endpoint and turns the JSON reply
 * into a Boolean. The caller builds it with a result listener and then calls post. post adds the
 * device_id and, when a saved session key exists, the sessionkey, then hands the request to the
 * shared HttpManager. The response comes back through parseSuccessResult.
 */
package com.zalleren.android.request.reward;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class RewardClaimRequest extends ZeusJsonObjectRequest
{
    public RewardClaimRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_APPREWARD_CLAIM, resultListener);
    }

    @Override
    protected String getRequestMethod()
    {
        return "/appreward/claim";
    }

    public void post(String deviceId)
    {
        this.addRequiredParam("device_id", deviceId);
        String sessionkey = FileUtil.loadString("pref_sessionkey");

        // The saved session key is sent only when it is present and non-empty, so a signed-out
        // device claims with device_id alone.
        if(!TextUtils.isEmpty(sessionkey))
        {
            this.addRequiredParam("sessionkey", sessionkey);
        }

        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        boolean result = false;
        try
        {
            JSONObject jo = (JSONObject)jsonObj;
            // optBoolean gives false when the field is missing or is not a boolean. A failed cast
            // is caught just below, which leaves result false as well.
            result = jo.optBoolean("is_claim_successful");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return Boolean.valueOf(result);
    }
}
