/*
 * Parses size charts from JSON into tables, each with one header row and rows of string cells.
 * parserSizeChart turns each array element into a SizeChartItem through parserSizeChartItem and
 * appends it to the shared items list.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SizeChart implements Serializable{
	public ArrayList<SizeChartItem> items = new ArrayList<SizeChart.SizeChartItem>();
	
	/**
	 * Appends to items without clearing it and returns that same list, so repeated calls
	 * accumulate. A null array returns null and leaves items unchanged, and null results from
	 * parserSizeChartItem are added as null entries.
	 */
	public ArrayList<SizeChartItem> parserSizeChart(JSONArray jsonArray){
		if(jsonArray==null){
			return null;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			SizeChartItem sizeChartItem = new SizeChartItem();
			sizeChartItem = parserSizeChartItem(jsonArray.optJSONObject(i));
			items.add(sizeChartItem);
		}
		return items;
	}
	public SizeChartItem parserSizeChartItem(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		SizeChartItem sizeChartItem = new SizeChartItem();
		try {
			JSONArray data = jsonObject.optJSONArray("data");
			if(data != null && data.length() > 0){
				for (int i = 0; i < data.length(); i++) {
					// Empty rows are skipped, so the table can have fewer rows than the data
					// array, and rows can differ in length.
					JSONArray subdata = (JSONArray)data.get(i);
					if(subdata != null && subdata.length() > 0){
						String countent[] = new String[subdata.length()];
						for (int j = 0; j < subdata.length(); j++) {
							countent[j] = subdata.getString(j);
						}
						sizeChartItem.data.add(countent);
					}
				}
			}
			
			JSONArray head = jsonObject.optJSONArray("head");
			if(head != null && head.length() > 0){
				ArrayList<String> head_content = new ArrayList<String>();
				for (int i = 0; i < head.length(); i++) {
					head_content.add(head.getString(i));
				}
				// head keeps its initial empty list when the header array is missing or empty.
				sizeChartItem.head = head_content;
			}
		} catch (JSONException e) {
			sizeChartItem = null;
			e.printStackTrace();
		}
		return sizeChartItem;
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to the SizeChart that created
	 * it.
	 */
	public class SizeChartItem implements Serializable{
		public ArrayList<String> head = new ArrayList<String>();
		public ArrayList<String[]> data = new ArrayList<String[]>();
	}
}
