/*
 * Drives reward prompts and the registration reward claim through one shared instance that listens
 * to its own requests. getRewardPromptStatus fetches whether to prompt, and a later
 * checkRewardPrompt shows the dialog once. getRewardStatus, armed by setCheckRewardStatus, fetches
 * the reward status. Status 0 triggers a claim request, and a successful claim shows a
 * confirmation dialog on the caller if it is still alive. Expired-reward tips compare reward
 * expiry values against a stored mark.
 */
package com.zalleren.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.RewardItem;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.reward.RewardClaimRequest;
import com.zalleren.android.request.reward.RewardPromptRequest;
import com.zalleren.android.request.reward.RewardStatusRequest;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.widget.CustomizableDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Rewards implements RequestResultListener {
    private static final ILogger logger = LoggerFactory.getLogger("Rewards");

    private Context mContext;
    private WeakReference<Context> mDialogContext;
    /**
     * mIsPromptReward is set by the prompt request and consumed by checkRewardPrompt.
     * mIsCheckRewardStatus arms one status request.
     */
    private boolean mIsPromptReward = false,mIsCheckRewardStatus = false;
    /**
     * The expired tip shows only while the tip is unread and an expired reward newer than the mark
     * exists.
     */
    private boolean mRewardsExpiredTip = true,mRewardsExpiredStatus = false;

    private static Rewards mInstance;

    private Rewards() {
    }

    public static Rewards getInstance() {
        if (mInstance == null) {
            mInstance = new Rewards();
        }
        return mInstance;
    }

    public void checkRewardPrompt(final Context context) {
        // The flag is cleared before the dialog is built, so one positive reply shows one dialog.
        if (mIsPromptReward) {
            mIsPromptReward = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setDialogMessage(context.getString(R.string.notification_rewards));
            // The click handler casts context to RootActivity, so a caller of any other kind
            // throws ClassCastException on tap.
            builder.setPositiveBut(context.getString(R.string.overseas_reward_claim_bonus),new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // slide menu item for the rewards page
                    ((RootActivity) context).switchSlideMenuItem(7);
                }
            });
            builder.setNegativeBut(context.getString(R.string.cancel),null);
            builder.create().show();
        }
    }

    public void getRewardPromptStatus(Context context) {
        RewardPromptRequest request = new RewardPromptRequest(this);
        request.get(AppUtil.getUniqueId(context));
    }

    public void setCheckRewardStatus() {
        mIsCheckRewardStatus = true;
    }

    /**
     * Runs only after setCheckRewardStatus and clears the flag, so there is one request per call.
     * The application context is kept for the claim request; the caller is held weakly for the
     * dialog in onSuccess.
     */
    public void getRewardStatus(Context context) {
        if (mIsCheckRewardStatus) {
            mIsCheckRewardStatus = false;
            mContext = context.getApplicationContext();
            mDialogContext = new WeakReference<Context>(context);
            RewardStatusRequest statusRequest = new RewardStatusRequest(this);
            statusRequest.get(AppUtil.getUniqueId(context));
        }
    }

    public boolean isRewardsExpiredTip() {
        return mRewardsExpiredTip && mRewardsExpiredStatus;
    }

    public void readRewardsExpiredTip() {
        mRewardsExpiredTip = false;
    }

    public void setRewardsExpiredStatus(boolean rewardsExpiredStatus) {
        mRewardsExpiredStatus = rewardsExpiredStatus;
    }

    /**
     * Sets the expired status when any reward with an expiry tip expires after the saved mark. It
     * never clears the status.
     */
    public void filterReadExpiredRewards(ArrayList<RewardItem> rewards) {
        int lastDate = FileUtil.loadInt("pref_mark_expired_reward");
        for (RewardItem reward:rewards){
            if (!TextUtils.isEmpty(reward.expire_tip)){
                String expireDateStr = reward.expire_date;
                // Dropping dashes turns the expiry string into a comparable integer, e.g. "12-34"
                // becomes 1234. A value that is not all digits after this throws
                // NumberFormatException.
                expireDateStr = expireDateStr.replace("-", "");
                logger.d("filterReadExpiredRewards expireDate:" + expireDateStr + ",lastDate:" + lastDate);
                int expireDate = Integer.parseInt(expireDateStr);
                if (expireDate > lastDate) {
                    mRewardsExpiredStatus = true;
                    break;
                }
            }
        }
    }

    /**
     * Saves the latest expiry among tipped rewards as the new mark, and only when it moves
     * forward. With a mark of 100 and expiries 90 and 120, 120 is saved, and a later filter
     * ignores both.
     */
    public void markReadExpiredRewards(ArrayList<RewardItem> rewards) {
        int lastDate = FileUtil.loadInt("pref_mark_expired_reward");
        int maxDate = lastDate;
        for (RewardItem reward:rewards){
            if (!TextUtils.isEmpty(reward.expire_tip)){
                String expireDateStr = reward.expire_date;
                expireDateStr = expireDateStr.replace("-", "");
                logger.d("markReadExpiredRewards expireDate:" + expireDateStr + ",lastDate:" + maxDate);
                int expireDate = Integer.parseInt(expireDateStr);
                if (expireDate > maxDate) {
                    maxDate = expireDate;
                }
            }
        }
        if (maxDate > lastDate) {
            FileUtil.saveInt("pref_mark_expired_reward", maxDate);
        }
    }

    @Override
    public void onSuccess(RequestType what, Object data) {
        switch (what) {
            //判断是否需要弹出领取红包的提示
            case TYPE_APPREWARD_IS_SHOW_REWARDS_PROMPT:
                mIsPromptReward = (Boolean) data;
                logger.d("mIsPromptReward:" + mIsPromptReward);
                break;
            //获取注册奖励状态：0可以领取
            case TYPE_APPREWARD_REWARD_STATUS:
                // A status reply also cancels any pending prompt.
                mIsPromptReward = false;
                int reward_status = (Integer) data;
                logger.d("reward_status:" + reward_status);
                if (reward_status == 0) {
                    RewardClaimRequest claimRequest = new RewardClaimRequest(this);
                    // Uses the application context kept by getRewardStatus, so the claim does not
                    // depend on the caller still being alive.
                    claimRequest.post(AppUtil.getUniqueId(mContext));
                }
                break;
            //领取注册奖励
            case TYPE_APPREWARD_CLAIM:
                Context dialogContext = mDialogContext != null ? mDialogContext.get() : null;
                // Skips the dialog when the caller was collected or its activity is finishing.
                if (dialogContext == null
                        || (dialogContext instanceof Activity && ((Activity) dialogContext).isFinishing())) {
                    break;
                }
                CustomizableDialog.Builder activeRewardDialog = new CustomizableDialog.Builder(dialogContext);
                // Multiplying before dividing keeps integer precision, e.g. a width of 1080 gives
                // 864.
                int width8 = AppUtil.getScreenWidth() * 8 / 10;
                activeRewardDialog.setLayoutMaxWidth(width8);
                activeRewardDialog.setMessage(R.string.register_reward_tip);
                activeRewardDialog.setMessagePadding(10, 40, 10, 40);
                activeRewardDialog.setPositiveButton(R.string.ok,null);
                CustomizableDialog customizableDialog = activeRewardDialog.create();
                customizableDialog.show();
                break;
        }
    }

    @Override
    public void onFailure(RequestType what, Object error) {
        // Failures are only logged. No flag is restored, so a failed status request needs another
        // setCheckRewardStatus call.
        logger.d("onFailure "+what+": "+error);
    }
}
