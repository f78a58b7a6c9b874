/*
 * Posts birthday, gender and country to the recommend-profile path, leaving out any value that is
 * empty, and on success copies the birthday and gender it sent into local preferences. post
 * records those values in fields because parseSuccessResult runs later and sees only the reply,
 * not the arguments.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class UpdateUserRecommendProfile extends ZeusJsonObjectRequest {

    /**
     * Kept from post so the success handler can store what was sent; it stays null when post got
     * an empty value.
     */
    private String mBirth;
    private String mGender;

    public UpdateUserRecommendProfile(RequestResultListener listener) {
        super(RequestType.TYPE_RPOFILE_RECOMMEND_UPDATE, listener);
    }

    public void post(String birthday, String gender, String country) {
        addRequiredParam("sessionkey", FileUtil.loadString("pref_sessionkey"));
        if (!TextUtils.isEmpty(birthday)) {
            mBirth = birthday;
            addRequiredParam("birth", birthday);
        }
        if (!TextUtils.isEmpty(gender)) {
            // Gender is lower-cased both for sending and for the later startsWith check.
            mGender = gender.toLowerCase();
            addRequiredParam("gender", gender.toLowerCase());
        }
        if (!TextUtils.isEmpty(country)) {
            addRequiredParam("country", country);
        }

        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/profile/updateUserRecommendProfile";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // The literal string "null" is screened out too. Gender is saved by its first letter only:
        // "male" or "m" gives Male, and any other non-empty value, such as "female" or "x", gives
        // Female.
        if (!TextUtils.isEmpty(mGender) && !"null".equalsIgnoreCase(mGender)) {
            if (mGender.startsWith("m")) {
                FileUtil.saveString("pref_gender", "Male");
            } else {
                FileUtil.saveString("pref_gender", "Female");
            }

        }
        if (!TextUtils.isEmpty(mBirth) && !"null".equalsIgnoreCase(mBirth)) {
            FileUtil.saveString("pref_birthday", mBirth);
        }
        return null;
    }
}
