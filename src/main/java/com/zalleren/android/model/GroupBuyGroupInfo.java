/*
 * Holds a group-buy offer's price, product id, total count and its groups, each group carrying its
 * customers. parserGroupList reads a JSON array of groups, calls parserCustomInfoList on each
 * group's customerInfoList, and appends the results to this object's groupList. The group and
 * customer classes are inner classes, so they are created through an instance of this class.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyGroupInfo
{
	public double price;
	public String productId;
	public int totalCount;
	public ArrayList<GroupBuyGroup> groupList;
	
	public GroupBuyGroupInfo()
	{
	    groupList = new ArrayList<GroupBuyGroup>();
	}
	
	public class GroupBuyGroup
	{
		public int groupbuyId;
		public String createTime;
		public String endTime;
		public int needCount;
		
		public ArrayList<GroupBuyGroupCustomInfo> customInfosList;
	}
	
	public class GroupBuyGroupCustomInfo
	{
		public String customerName;
		public String customerId;
		public String customerPhoto;
		public boolean sponsor;
	}
	
	
	public ArrayList<GroupBuyGroup> parserGroupList(JSONArray jsonArray)
	{
		// A null or empty array returns null, not the existing list. Otherwise groups are
		// appended, so calling twice adds the groups twice, and the same groupList object is
		// returned.
		if (jsonArray == null || jsonArray.length() <= 0)
			return null;
		
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				GroupBuyGroup groupBuyGroup = new GroupBuyGroup();
				
				JSONObject item = (JSONObject) jsonArray.get(i);
				
				groupBuyGroup.createTime = item.optString("createTime");
				
				JSONArray customerList = item.optJSONArray("customerInfoList");
				
				groupBuyGroup.customInfosList = parserCustomInfoList(customerList);
				
				groupBuyGroup.endTime = item.optString("endTime");
				groupBuyGroup.groupbuyId = item.optInt("groupbuyId");
				groupBuyGroup.needCount = item.optInt("needCount");
				
				this.groupList.add(groupBuyGroup);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return this.groupList;
	}
	
	public ArrayList<GroupBuyGroupCustomInfo> parserCustomInfoList(JSONArray jsonArray)
	{
		// A null array gives null, while an empty one gives an empty list. sponsor reads false
		// when it is missing.
		if (jsonArray == null)
			return null;
		
		ArrayList<GroupBuyGroupCustomInfo> customInfoList = new ArrayList<GroupBuyGroupInfo.GroupBuyGroupCustomInfo>();
		
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				GroupBuyGroupCustomInfo customInfo = new GroupBuyGroupCustomInfo();
				
				JSONObject item = (JSONObject) jsonArray.get(i);
				
				customInfo.customerId = item.optString("customerId");
				customInfo.customerName = item.optString("customerName");
				customInfo.customerPhoto = item.optString("customerPhoto");
				customInfo.sponsor = item.optBoolean("sponsor");
				
				customInfoList.add(customInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return customInfoList;
	}
}
