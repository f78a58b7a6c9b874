package com.zalleren.android.model;

import java.io.Serializable;

/**
 * One answer to a product question; answer_is_admin marks an answer from the shop.
 */
public class QAanswerItem implements Serializable {
	public String question_id;
	public String answer_text;
	public String custom_name;
	public String formated_date;
	public boolean answer_is_admin;
}
