/*
 * Fetches the app_config site configuration from /site/config/get and, as a side effect, passes
 * four preload settings to AppUtil.updatePreloadConfig. The parsed result itself is always null.
 * The no-argument constructor passes a null listener to the base class.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class ItemPreloadConfigZeusRequest extends ZeusJsonObjectRequest {

    public ItemPreloadConfigZeusRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ZEUS_PRELOAD_CONFIG_GET, resultListener);
    }

    public ItemPreloadConfigZeusRequest() {
        this(null);
    }

    public void get() {
        addRequiredParam("type", "app_config");
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/site/config/get";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        try {
            if (result != null) {
                JSONObject jsonObject = (JSONObject) result;

                // getInt throws if any of the four keys is missing or not numeric. The exception
                // is caught and printed, and no config is applied, because the update runs only
                // after all four values have been read.
                int a_pagesize = jsonObject.getInt("a_pagesize");
                int a_picnum = jsonObject.getInt("a_picnum");

                int a_pagesize_f = jsonObject.getInt("a_pagesize_f");
                int a_preload_trigger_num = jsonObject.getInt("a_preload_trigger_num");

                AppUtil.updatePreloadConfig(a_pagesize, a_picnum, a_pagesize_f, a_preload_trigger_num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
