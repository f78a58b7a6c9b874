/*
 * Maps one banner JSON object onto public fields; parseSlimBanner returns null for null input and
 * otherwise a filled instance.
 */
package com.zalleren.android.model;

import org.json.JSONObject;

public class SlimBanner {
    // 图片的id
    public String id;

    // 分类或者商品之类的id
    public String categoryId;

    // 描述内容
    public String content;

    // 结束时间
    public Double endTimestamp;

    // 语言
    public int languageId;

    // 名称
    public String name;

    // 高亮内容
    public String redContent;

    // 模版ID
    public int templateId;

    public static SlimBanner parseSlimBanner(JSONObject jasonInfo) {

        SlimBanner slimBanner = null;
        if (jasonInfo == null) {
            return slimBanner;
        }

        slimBanner = new SlimBanner();
        slimBanner.id = jasonInfo.optString("id");
        slimBanner.categoryId = jasonInfo.optString("categoryId");
        slimBanner.content = jasonInfo.optString("content");
        // optDouble gives NaN when the key is missing or not numeric, so callers must test
        // endTimestamp for NaN, not null or 0. Missing ints read as 0.
        slimBanner.endTimestamp = jasonInfo.optDouble("endTimestamp");
        slimBanner.languageId = jasonInfo.optInt("languageId");
        slimBanner.name = jasonInfo.optString("name");
        slimBanner.redContent = jasonInfo.optString("redContent");
        slimBanner.templateId = jasonInfo.optInt("templateId");
        return slimBanner;
    }
}
