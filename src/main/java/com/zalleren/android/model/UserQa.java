/*
 * Parses one question-and-answer JSON object into a QAItem with its answers, plus a few flags and
 * a photo URL on this object. parseObject returns true on success and false on any exception.
 */
package com.zalleren.android.model;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQa {
    public String productSmallImageUrl;
    public String photoUrl;
    public QAItem mQAItem;
    public String productDetail;
    public boolean hasImages;
    public boolean isRecommended;

    public boolean parseObject(JSONObject object) {
        try {
            
            mQAItem = new QAItem();
            hasImages = object.optBoolean("has_imgs");
            // Html.fromHtml drops tags and decodes entities, so "A &amp; B" is stored as "A & B".
            // The same is applied to the customer name, the question text and each answer text.
            mQAItem.question_title = Html.fromHtml(object.optString("question_title")).toString();  
            mQAItem.question_type = object.optString("question_type");
            photoUrl = object.optString("photo_url");
            mQAItem.customer_name = Html.fromHtml(object.optString("customer_name")).toString();
            mQAItem.answer_count = object.optInt("answer_count");
            mQAItem.question_text = Html.fromHtml(object.optString("question_text")).toString();
            mQAItem.formated_date = object.optString("formated_date");
            mQAItem.item_id = object.optString("item_id");
            isRecommended = object.optBoolean("is_recommended");
            mQAItem.question_id = object.optInt("question_id");
            mQAItem.answer_list = new ArrayList<QAanswerItem>();
            // Unlike the opt calls, getJSONArray throws when "answers" is missing or not an array.
            // The method then returns false, with the fields above already filled and answer_list
            // empty.
            JSONArray answer_list = object.getJSONArray("answers");
            for (int i = 0; i < answer_list.length(); i++) {
                QAanswerItem answerItem = new QAanswerItem();
                JSONObject answerObj = answer_list.optJSONObject(i);
                answerItem.answer_is_admin = answerObj.optBoolean("answer_is_admin");
                answerItem.answer_text = Html.fromHtml(answerObj.optString(
                        "answer_text", "")).toString();
                answerItem.formated_date = answerObj.optString("formated_date",
                        "");
                // The answer's "customer_name" key lands in custom_name. Absent answer keys
                // default to empty strings here.
                answerItem.custom_name = answerObj
                        .optString("customer_name", "");
                answerItem.question_id = answerObj.optString("question_id", "");

                mQAItem.answer_list.add(answerItem);
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
