/*
 * Keeps two in-memory lists for search: suggested keywords and the user's recent searches, both
 * filled from FileUtil storage when the object is built. Suggested keywords are read once as a
 * comma-separated string with blocked entries dropped. The history is a newest-first list capped
 * at ten that callers grow with addHistory and must persist themselves through
 * writeSearchHistories.
 */
package com.zalleren.android.util;

import android.text.TextUtils;

import com.zalleren.android.request.search.TopKeywordsGetRequest;

import java.util.ArrayList;
import java.util.LinkedList;

public class SearchManager {

	private ArrayList<String> mSearchKeywordList = new ArrayList<String>();
	private LinkedList<String> mSearchHistoryList = new LinkedList<String>();
	
	public SearchManager(){
		readSearchKeywords();
		readSearchHistories();
	}
	
	public ArrayList<String> getSearchKeywords(){
		return mSearchKeywordList;
	}
	
	/**
	 * Only issues the request; this class reads the stored keywords only in its constructor, so an
	 * existing instance does not pick up new ones.
	 */
	public static void loadSearchKeywords(){
		TopKeywordsGetRequest request = new TopKeywordsGetRequest();
		request.get();
	}
	
	private void readSearchKeywords(){
		
		String searchKeywordsString = FileUtil.loadString("pref_search_keywords");
		if(!TextUtils.isEmpty(searchKeywordsString)){
			String[] searchKeywordList = searchKeywordsString.split(",");
			for (int i = 0; i < searchKeywordList.length; i++){
				// Keeps an entry unless it contains either blocked substring, and the match is
				// case-sensitive.
				if(searchKeywordList[i] == null || (!searchKeywordList[i].contains("sex") && !searchKeywordList[i].contains("dildo"))){
				    mSearchKeywordList.add(searchKeywordList[i]);
				}
				
			}
		}
	}
	
	public LinkedList<String> getSearchHistories(){
		return mSearchHistoryList;
	}
	
	public void addHistory(String keyword){
		if(!TextUtils.isEmpty(keyword) && !mSearchHistoryList.contains(keyword)){
			// At exactly ten entries the last, oldest item is dropped first, so ten entries plus
			// 'shoes' still gives ten with 'shoes' at the front; empty or already present keywords
			// leave the list unchanged.
			if(mSearchHistoryList.size() == 10){
				mSearchHistoryList.removeLast();
			}
			
		    mSearchHistoryList.addFirst(keyword);
		}
	}
	
	public void writeSearchHistories(){
		// An empty history writes nothing, so the value stored earlier stays as it was.
		if(mSearchHistoryList.size() != 0){
			StringBuilder sb = new StringBuilder(mSearchHistoryList.getFirst());
			for(int i = 1; i < mSearchHistoryList.size(); i++){
				sb.append(",");
				sb.append(mSearchHistoryList.get(i));
			}
	        FileUtil.saveString("pref_history", sb.toString());
		}
	}
	
	private void readSearchHistories(){
		String history = FileUtil.loadString("pref_history");
		if(!TextUtils.isEmpty(history)){
			String[] historyList = history.split(",");
			// addLast keeps the stored order, which writeSearchHistories produced newest first.
			for(String historyItem : historyList){
				mSearchHistoryList.addLast(historyItem);
			}
		}
	}

}
