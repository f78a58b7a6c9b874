/*
 * Fetches keyword suggestions for the text being typed, asking the server for up to 10 matches.
 * Each call to get first cancels what HttpManager has pending for this request, records the word,
 * then sends a new GET. parseSuccessResult pairs the returned keyword strings with the recorded
 * word in an AutoCompleteResult.
 */
package com.zalleren.android.request.search;

import com.zalleren.android.model.AutoCompleteResult;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 关键词查询
 */
public class AutoCompleteRequest extends VelaJsonObjectRequest
{
	/**
	 * Keeps the word from the latest get call, so the parsed result can say which query it
	 * answers.
	 */
	private String mSearchWord = "";

	public AutoCompleteRequest(RequestResultListener resultListener)
	{
		super(RequestType.TYPE_KEYWORDS_AUTOCOMPLETE_GET, resultListener);
		this.setSid();
	}

	@Override
	protected String getRequestMethod()
	{
		return "vela.keywords.autocomplete.get";
	}

	public void get(String searchWord)
	{
		// Pending work for this request is cancelled before it is sent again with the new word.
		HttpManager.getInstance().cancelAll(this);
		mSearchWord = searchWord;
		this.addRequiredParam("word", searchWord);
		this.addRequiredParam("count", 10);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj)
	{
		AutoCompleteResult result = new AutoCompleteResult();
		ArrayList<String> retList = new ArrayList<String>();

		try
		{
			JSONObject jo = (JSONObject) obj;
			JSONArray array = jo.optJSONArray("keywords");
			if (array != null)
			{
				int size = array.length();
				for (int i = 0; i < size; ++i)
				{
					// A non-object entry makes this cast throw. The catch then skips the two
					// assignments below, and the result keeps its default fields.
					JSONObject value = (JSONObject) array.get(i);
					String word = value.optString("keyword");
					retList.add(word);
				}
			}

			result.resultList = retList;
			// The search word goes with the results, so a receiver can compare it with the current
			// input text.
			result.searchWord = mSearchWord;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
