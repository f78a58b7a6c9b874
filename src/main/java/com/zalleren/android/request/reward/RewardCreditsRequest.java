/*
 * Fetches the signed-in user's reward credits with a GET to the v2 userRewardCredits endpoint and
 * builds a RewardData from the reply. The session key comes from stored preferences in get.
 * parseSuccessResult fills summaryList from each entry of the "summary" object. It fills
 * rewardList from the "list" array followed by the "limit" array. Then it passes the combined list
 * through Rewards so that read, expired rewards are filtered out.
 */
package com.zalleren.android.request.reward;

import android.text.TextUtils;

import com.zalleren.android.model.RewardData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Rewards;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖励
 *
 */
public class RewardCreditsRequest extends ZeusJsonObjectRequest
{
    public RewardCreditsRequest()
    {
        // This form has no listener, so the parsed result goes nowhere unless the base class
        // handles a null listener.
        this(null);
    }

    public RewardCreditsRequest(RequestResultListener resultListener)
    {
        super(RequestType.TYPE_USER_REWARD_CREDITS, resultListener);
    }

    @Override
    protected String getRequestMethod()
    {
        return "/rewardcredits/v2/userRewardCredits";
    }

    public void get()
    {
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
        RewardData rewardData = null;
        try
        {
            JSONObject jo = (JSONObject)jsonObj;

            rewardData = new RewardData();
            // getJSONObject throws JSONException when "summary" is missing or is not an object.
            // That skips all the steps below and makes the method return null.
            JSONObject summary = jo.getJSONObject("summary");
            Iterator<String> keyIter = summary.keys();
            while(keyIter.hasNext())
            {
                String key = keyIter.next();
                JSONObject item = summary.getJSONObject(key);
                rewardData.summaryList.add(RewardData.parseRewardSummaryItem(item));
            }

            JSONArray array = jo.optJSONArray("list");
            if(array != null)
            {
                int size = array.length();
                for(int i = 0; i < size; ++i)
                {
                    JSONObject item = array.optJSONObject(i);
                    rewardData.rewardList.add(RewardData.parseRewardItem(item));
                }
            }

            // "limit" entries are added to the same rewardList after the "list" entries. For
            // example, two list items and one limit item give three rewards in that order.
            array = jo.optJSONArray("limit");
            if(array != null)
            {
                int size = array.length();
                for(int i = 0; i < size; ++i)
                {
                    JSONObject item = array.optJSONObject(i);
                    rewardData.rewardList.add(RewardData.parseRewardItem(item));
                }
            }

            // Filtering is skipped when neither array gave any items.
            if(rewardData.rewardList.size() > 0)
            {
                Rewards.getInstance().filterReadExpiredRewards(rewardData.rewardList);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            // Any JSON error throws away the partly filled RewardData, so callers get either a
            // full parse or null.
            rewardData = null;
        }
        return rewardData;
    }

}
