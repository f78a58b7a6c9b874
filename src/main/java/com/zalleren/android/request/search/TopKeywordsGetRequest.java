/*
 * Loads the list of top search keywords, with a one-day cache setting. It stores them in
 * preferences under "pref_search_keywords" as one comma-joined string. A failed request clears
 * that preference.
 */
package com.zalleren.android.request.search;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopKeywordsGetRequest extends ZeusJsonObjectRequest
{
	public TopKeywordsGetRequest()
	{
		super(RequestType.TYPE_TOP_KEYWORDS_GET);
	}

	@Override
	protected String getRequestMethod()
	{
		return "/topKeywords/keywords";
	}

	public void get()
	{
		this.setDaysCache(1);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object jsonObj)
	{
		// {
		// "status": "OK",
		// "code": "0",
		// "message": "",
		// "topKeywords":
		// ["T-shirts","Shoes","Trendy Toys","Computers &
		// Accessories","Jewelry","Skirts","Head Phones","Prom
		// Dresses","Computers","Watches"]
		// }

		JSONArray array = ((JSONObject) jsonObj).optJSONArray("topKeywords");
		// A missing array and an empty one are treated alike: null is returned and the saved
		// keywords are left as they are.
		int len = array == null ? 0 : array.length();
		if (len == 0)
		{
			return null;
		}

		// Joins the entries with commas and no spaces. For example, ["Shoes","Watches"] becomes
		// "Shoes,Watches".
		StringBuilder sb = new StringBuilder();
		try
		{
			sb.append(array.getString(0));
			for (int i = 1; i < len; ++i)
			{
				sb.append(",");
				sb.append(array.getString(i));
			}
		}
		catch(Exception e)
		{
			// If any entry fails to read, nothing is saved.
			return null;
		}

		FileUtil.saveString("pref_search_keywords", sb.toString());
		// The StringBuilder itself is returned, not a String.
		return sb;
	}

	@Override
	protected Object parseFailureResult(Object jsonObj)
	{
		// Clears the cached keywords, so stale values do not outlive a failed request.
		FileUtil.saveString("pref_search_keywords", null);
		return jsonObj;
	}

}
