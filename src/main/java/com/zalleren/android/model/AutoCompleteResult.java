package com.zalleren.android.model;

import java.util.ArrayList;

/**
 * Search suggestions (resultList) for the word that was typed (searchWord).
 */
public class AutoCompleteResult {
	public ArrayList<String> resultList;
	public String searchWord;
}
