/*
 * Turns one inbox JSON object into an InboxMessage. It copies the text fields, turns a timestamp
 * into a yyyy.MM.dd string, maps the msg_type code to a TYPE_ constant and parses the css_body
 * string into CssBody entries. All of this happens in the JSON constructor; the no-argument
 * constructor leaves every field at its default.
 */
package com.zalleren.android.model.Message;

import com.zalleren.android.util.AppUtil;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxMessage implements Serializable {
    public static final int TYPE_PROMOTION = 0;
    public static final int TYPE_REWARD = 1;
    public static final int TYPE_ORDER = 2;
    public static final int TYPE_REVIEW = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_TICKET = 5;

    public String title;
    public String body;
    public String date;
    public String imgUrl;
    /**
     * Stays -1 when the JSON is null or msg_type matches none of the codes below.
     */
    public int type = -1;
    public String extra;
    public String httpLink;
    public String endTime;
    /**
     * Starts empty and grows only in the JSON constructor, in css_body order.
     */
    public List<CssBody> cssBodyList = new ArrayList<CssBody>();

    public InboxMessage() {
    }

    public InboxMessage(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("msg_title", "");
        body = json.optString("msg_body", "");
        // begin_valid_time is preferred, and last_modified is used only when it is missing or 0.
        // If both are absent the date is built from 0, which formats as 1970.01.01 in a UTC
        // default zone.
        long modifyTime = json.optLong("begin_valid_time", 0);
        if (modifyTime == 0) {
            modifyTime = json.optLong("last_modified", 0);
        }
        // The date uses the device's default time zone, so the same timestamp can fall on a
        // different day in another zone.
        TimeZone timeZoneNY = TimeZone.getDefault();
        {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
            outputFormat.setTimeZone(timeZoneNY);
            // The value is taken as milliseconds since the epoch, so 86400000 formats as
            // 1970.01.02 in UTC.
            date = outputFormat.format(new Date(modifyTime));
        }
        imgUrl = json.optString("pic_url", "");
        extra = json.optString("template_variable", "");
        String msgType = json.optString("msg_type");
        // Only promotion messages read end_valid_time; for every other type endTime stays null.
        if ("PROM".equals(msgType)) {
            type = TYPE_PROMOTION;
            endTime = json.optString("end_valid_time");
        } else if ("REWD".equals(msgType)) {
            type = TYPE_REWARD;
        } else if ("ORDR".equals(msgType)) {
            type = TYPE_ORDER;
        } else if ("REVW".equals(msgType)) {
            type = TYPE_REVIEW;
        } else if ("TICK".equals(msgType)) {
            type = TYPE_TICKET;
        } else if ("OTHR".equals(msgType)) {
            type = TYPE_OTHER;
        }
        httpLink = json.optString("http_link");

        SimpleDateFormat outputformat=new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        // A missing css_body gives an empty string, which fails to parse. That and any exception
        // inside the loop are swallowed, so cssBodyList keeps the entries added before the
        // failure.
        String css_body = json.optString("css_body");
        try {
            JSONArray array = JSONArrayInstrumentation.init(css_body);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    CssBody cssBody = new CssBody();
                    cssBody.text = array.optJSONObject(i).optString("text");
                    cssBody.name = array.optJSONObject(i).optString("name");
                    cssBody.fontSize = array.optJSONObject(i).optInt("fontSize");
                    cssBody.color = array.optJSONObject(i).optInt("color");
                    cssBody.align = array.optJSONObject(i).optString("align");
                    cssBody.type = array.optJSONObject(i).optString("type");
                    // A time element whose text AppUtil.isNumric accepts is read as epoch
                    // milliseconds and rewritten with the same yyyy.MM.dd pattern, in the default
                    // zone because this formatter sets none. Other elements keep their text.
                    if ("time".equals(cssBody.type) && AppUtil.isNumric(cssBody.text)) {
                        long time = Long.parseLong(cssBody.text);
                        String time2 = outputformat.format(new Date(time));
                        cssBody.text = time2;
                    }
                    cssBodyList.add(cssBody);
                }
            }
        } catch (Exception e) {

        }
    }
}
