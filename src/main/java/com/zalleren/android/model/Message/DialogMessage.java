/*
 * Builds a DialogMessage from a JSON object through the static parseMessage. It copies the message
 * fields and takes the style of a button element from the css_body string into the single
 * cssButtonBody. Parsing never sets the isHaveNew flags.
 */
package com.zalleren.android.model.Message;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogMessage {
    public int msg_id;

    public int activity_id;

    public String msg_title;

    public String msg_body;

    public String http_link;

    public CssBody cssButtonBody = new CssBody();

    public int is_pop_msg;

    public boolean isHaveNewFlashSale;

    public boolean isHaveNewMsgs;

    /**
     * Never returns null. A null obj yields zero ids, null strings and an empty CssBody, and
     * missing keys give 0 or an empty string.
     */
    public static DialogMessage parseMessage(JSONObject obj) {
        DialogMessage message = new DialogMessage();

        if (obj != null) {
            message.msg_id = obj.optInt("msg_id");
            message.activity_id = obj.optInt("activity_id");
            message.msg_title = obj.optString("msg_title");
            message.msg_body = obj.optString("msg_body");
            message.http_link = obj.optString("http_link");
            message.is_pop_msg = obj.optInt("is_pop_msg");

            // An absent css_body gives an empty string, which does not parse as an array. That
            // exception, and any other in the loop, is caught and ignored.
            String css_body = obj.optString("css_body");
            try {
                JSONArray array = JSONArrayInstrumentation.init(css_body);
                for (int i = 0; i < array.length(); i++) {
                    message.cssButtonBody.type = array.optJSONObject(i).optString("type");
                    // Style fields are copied only from button elements, and a later button
                    // replaces an earlier one.
                    if (message.cssButtonBody.type.equals("button")) {
                        message.cssButtonBody.align = array.optJSONObject(i).optString("align");
                        message.cssButtonBody.color = array.optJSONObject(i).optInt("color");
                        message.cssButtonBody.fontSize = array.optJSONObject(i).optInt("fontSize");
                        message.cssButtonBody.name = array.optJSONObject(i).optString("name");
                        message.cssButtonBody.text = array.optJSONObject(i).optString("text");
                    }
                }
            } catch (Exception e) {

            }
        }
        return message;
    }
}
