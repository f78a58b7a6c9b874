/*
 * Asks the A/B test service which branch the user is in for the given feature keys, then stores
 * the outcome as boolean feature flags in prefs. A set of flags is written with fixed values on
 * every successful parse. For each of four experiments, a flag is written only when that
 * experiment's key was requested and the reply holds an object for it, and the branch is also
 * reported as an analytics event. The caller must use get, since it sets mKeyType, which parsing
 * reads.
 */
package com.zalleren.android.request.abtest;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

import org.json.JSONObject;

public class AbtestFeaturesGroup extends ZeusJsonObjectRequest {

    /**
     * Holds the comma-free or joined key string passed to get. Parsing checks it with contains, so
     * a requested key is found anywhere in the string.
     */
    private String mKeyType ; //保存获得的分组

    public AbtestFeaturesGroup(RequestResultListener resultListener) {
        super(RequestType.TYPE_BOUGHTTOGETHERS_GET, resultListener);
    }

    public AbtestFeaturesGroup() {
        // With no listener, the result is only persisted to prefs.
        this(null);
    }

    public void get(String keyType) {
        addOptionalParam("featureKeys", keyType);
        // Sends 1 or 0 depending on AppUtil.isOldDriver.
        addOptionalParam("userType", AppUtil.isOldDriver() ? 1 : 0);
        // mKeyType must be set before the request is sent, because parseSuccessResult runs on the
        // reply and reads it.
        mKeyType = keyType;
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            JSONObject info = (JSONObject)object;
            // These fixed flags are saved before any experiment is checked, so they are written
            // even when no requested key comes back.
            FileUtil.saveBoolean("feature_ab_regpop", true);
            FileUtil.saveBoolean("feature_ab_mylitb_fragment", false); //关闭我的页面
            FileUtil.saveBoolean("feature_ab_flash_force_login", false);
            FileUtil.saveBoolean("feature_ab_product_detail_fragment", true);
            FileUtil.saveBoolean("feature_ab_shipmethod_alternative", false); //取消选择物流弹出浮层
            FileUtil.saveBoolean("feature_ab_personalize_recommend", true);
            FileUtil.saveBoolean("feature_ab_jupiter_checkout", true);
            FileUtil.saveBoolean("feature_ab_home_cache", true);

            JSONObject category_recommend = info.optJSONObject("Crecom_An");
            // Both conditions are needed: the key must have been requested and the reply must hold
            // an object for it. If either is missing, the stored flag is left as it was.
            if (mKeyType.contains("Crecom_An") && category_recommend != null) {
                String result = category_recommend.optString("ratioBranch");
                // Branch "A" disables the feature, and any other value enables it. This includes
                // the empty string optString returns when ratioBranch is absent, so
                // {"ratioBranch":"B"} and {} both store true.
                if (result.equals("A")){
                    FileUtil.saveBoolean("feature_ab_category_recommend", false);
                } else {
                    FileUtil.saveBoolean("feature_ab_category_recommend", true);
                }

                // The branch is reported under category feature_AB with the experiment key as
                // action and the branch as label.
                Track.getSingleton().GAEventTrack(AppUtil.getAppContext(),"feature_AB",
                        "Crecom_An",
                        result,
                        "AbtestFeaturesGroup parseSuccessResult Crecom_An = " + result,
                        null);
            }

            //你可能喜欢
            JSONObject like_recommend = info.optJSONObject("Yrecom_An");
            if (mKeyType.contains("Yrecom_An") && like_recommend != null) {
                String result = like_recommend.optString("ratioBranch");
                if (result.equals("A")){
                    FileUtil.saveBoolean("feature_ab_like_recommend", false);
                } else {
                    FileUtil.saveBoolean("feature_ab_like_recommend", true);
                }

                Track.getSingleton().GAEventTrack(AppUtil.getAppContext(),"feature_AB",
                        "Yrecom_An",
                        result,
                        "AbtestFeaturesGroup parseSuccessResult Yrecom_An = " + result,
                        null);
            }

            //搜索页显示筛选图标
            JSONObject search_narrow_filter = info.optJSONObject("Sns_An");
            if (mKeyType.contains("Sns_An") && search_narrow_filter != null) {
                String result = search_narrow_filter.optString("ratioBranch");
                if (result.equals("A")){
                    FileUtil.saveBoolean("feature_ab_search_narrow_filter", false);
                } else {
                    FileUtil.saveBoolean("feature_ab_search_narrow_filter", true);
                }

                Track.getSingleton().GAEventTrack(AppUtil.getAppContext(),"feature_AB",
                        "Sns_An",
                        result,
                        "AbtestFeaturesGroup parseSuccessResult Sns_An = " + result,
                        null);
            }

            // These two flags are written only if the steps above threw nothing. An exception
            // earlier, such as a null mKeyType, skips them and all later branches.
            FileUtil.saveBoolean("feature_ab_orderdetail_status", true);
            FileUtil.saveBoolean("feature_ab_deals", true); //处理首页deals图标显示

            //IOS 相关功能AB测试
            JSONObject IOS_An = info.optJSONObject("A02618");
            if (mKeyType.contains("A02618") && IOS_An != null) {
                String result = IOS_An.optString("ratioBranch");
                if (result.equals("A")){
                    FileUtil.saveBoolean("feature_ab_ios_ui", false);
                } else {
                    FileUtil.saveBoolean("feature_ab_ios_ui", true);
                }

                Track.getSingleton().GAEventTrack(AppUtil.getAppContext(),"feature_AB",
                        "A02618",
                        result,
                        "AbtestFeaturesGroup parseSuccessResult A02618 = " + result,
                        null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null: the outcome lives only in prefs, even on success.
        return null;
    }

    @Override
    protected String getRequestMethod() {
        return "/abtest/user/features/group";
    }
}
