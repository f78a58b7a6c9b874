/*
 * Serializable question-and-answer entry built from JSON by a static factory. parseQAItem copies
 * the question fields, converts the name, title and text from HTML to plain text, and adds one
 * QAanswerItem per element of the answers array. isElapsed is never set by the parser and stays
 * false unless other code changes it.
 */
package com.zalleren.android.model;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAItem implements Serializable {

	public int question_id;
	public String question_type;
	public String customer_name;
	public String question_title;
	public String question_text;
	public String formated_date;
	public int answer_count;
	public String item_id;
	public List<QAanswerItem> answer_list;
	public boolean isElapsed = false;

	/**
	 * Returns null for null input. question_id falls back to -1 and answer_count to 0, and
	 * answer_list is non-null on every returned item, empty when answers is missing.
	 */
	public static QAItem parseQAItem(JSONObject infoItem) {
		QAItem item = null;
		if (infoItem == null) {
			item = null;
		} else {
			item = new QAItem();
			item.question_id = infoItem.optInt("question_id", -1);
			item.question_type = infoItem.optString("question_type", "");
			// Html.fromHtml parses the markup into styled text and toString keeps only the
			// characters, so tags are dropped and entities become their characters.
			item.customer_name = Html.fromHtml(infoItem.optString("customer_name", "")).toString();
			item.question_title = Html.fromHtml(infoItem.optString("question_title", "")).toString();
			item.question_text = Html.fromHtml(infoItem.optString("question_text", "")).toString();
			item.formated_date = infoItem.optString("formated_date", "");
			// answer_count comes from the payload rather than from the size of answers, so the two
			// can differ.
			item.answer_count = infoItem.optInt("answer_count", 0);
			item.item_id = infoItem.optString("item_id", "");
			item.answer_list = new ArrayList<QAanswerItem>();
			JSONArray jsonArray = infoItem.optJSONArray("answers");
			if (jsonArray != null) {
				for (int index = 0; index < jsonArray.length(); index++) {
					QAanswerItem answerItem=new QAanswerItem();
					JSONObject answerItemObject=jsonArray.optJSONObject(index);
					answerItem.answer_is_admin=answerItemObject.optBoolean("answer_is_admin");
					answerItem.answer_text=Html.fromHtml(answerItemObject.optString("answer_text", "")).toString();
					answerItem.formated_date=answerItemObject.optString("formated_date", "");
					answerItem.custom_name=answerItemObject.optString("customer_name", "");
					// The answer's question_id is kept as a string, while QAItem stores its own as
					// an int.
					answerItem.question_id=answerItemObject.optString("question_id","");
					item.answer_list.add(answerItem);
				}
			}
		}
		return item;
	}
}
