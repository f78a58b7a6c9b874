/*
 * Checks the reward status of a device through the "/appreward/rewardStatus" endpoint and returns
 * the status as an Integer. get adds device_id and, when a saved session key exists, sessionkey,
 * then sends a GET through HttpManager.
 */
package com.zalleren.android.request.reward;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

/**
 * 检查是否奖励设备
 *
 */
public class RewardStatusRequest extends ZeusJsonObjectRequest
{
    public RewardStatusRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_APPREWARD_REWARD_STATUS, resultListener);
    }

    @Override
    protected String getRequestMethod()
    {
        return "/appreward/rewardStatus";
    }

    public void get(String deviceId)
    {
        this.addRequiredParam("device_id", deviceId);
        String sessionkey = FileUtil.loadString("pref_sessionkey");

        if(!TextUtils.isEmpty(sessionkey))
        {
            this.addRequiredParam("sessionkey", sessionkey);
        }

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        // -1 survives only when the cast fails. optInt returns 0 when "reward_status" is missing
        // or not numeric, so a reply without the field gives 0, not -1.
        int status = -1;
        try
        {
            JSONObject jo = (JSONObject)jsonObj;
            status = jo.optInt("reward_status");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return Integer.valueOf(status);
    }
}
