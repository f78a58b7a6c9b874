/*
 * Asks the "/appreward/isShowRewardsPrompt" endpoint whether the app should show a rewards prompt
 * for a device. get sends only device_id, with no session key. parseSuccessResult reduces the
 * reply to a Boolean.
 */
package com.zalleren.android.request.reward;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONObject;

/**
 * 是否显示奖励提示
 *
 */
public class RewardPromptRequest extends ZeusJsonObjectRequest
{
    public RewardPromptRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_APPREWARD_IS_SHOW_REWARDS_PROMPT, resultListener);
    }

    @Override
    protected String getRequestMethod()
    {
        return "/appreward/isShowRewardsPrompt";
    }

    public void get(String deviceId)
    {
        this.addRequiredParam("device_id", deviceId);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object jsonObj)
    {
        // Starts as false, so a failed cast falls through to "don't show".
        Boolean visible = false;
        try
        {
            JSONObject jo = (JSONObject)jsonObj;
            // optBoolean also gives false when "is_show_rewards_prompt" is absent, so a missing
            // field hides the prompt.
            visible = Boolean.valueOf(jo.optBoolean("is_show_rewards_prompt"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return visible;
    }

}
