/*
 * Reads product key features from a JSON array into items that hold a group, a title, values and
 * an attribute link. parserKeyFeatureItemList calls parserKeyFeatureItem for each element and
 * collects the results keyed by values_title. The keyfeatureItemList field starts empty, and these
 * methods do not fill it.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyFeature implements Serializable
{
    public ArrayList<KeyFeatureItem> keyfeatureItemList;

    public class KeyFeatureItem implements Serializable
    {
    	public String values_title;
        public String values;
        public String group_title;
        public String attribute_url;
        public int group_id;
        public int is_feature;
    }

    public KeyFeature()
    {
        keyfeatureItemList = new ArrayList<KeyFeatureItem>();
    }

    // Items sharing the same values_title are merged, their values joined by commas
    public ArrayList<KeyFeatureItem> parserKeyFeatureItemList(
            JSONArray jsonArray)
    {
        if (jsonArray == null)
            return null;
        
        // Keys come from optString, which gives an empty string for a missing title, so the map
        // receives no null key. Entries without a title merge together under that empty key.
        ConcurrentHashMap<String, KeyFeature.KeyFeatureItem> content = new ConcurrentHashMap<String, KeyFeatureItem>();
        ArrayList<KeyFeatureItem> result = new ArrayList<KeyFeatureItem>();

        KeyFeatureItem keyfeatureItem = new KeyFeatureItem();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            keyfeatureItem = parserKeyFeatureItem(jsonArray.optJSONObject(i));
            
            // The first item seen for a title is kept, and later duplicates only add to its values
            // while their other fields are dropped. For example, titles Color, Size and Color with
            // values Red, M and Blue leave Color holding "Red,Blue" and Size holding "M".
            if (content.containsKey(keyfeatureItem.values_title))
            {
            	KeyFeatureItem item = content.get(keyfeatureItem.values_title);
                
                item.values += "," + keyfeatureItem.values;
            }
            else
            {
            	content.put(keyfeatureItem.values_title, keyfeatureItem);
            }
        }
        
        // Results follow the map's iteration order, which is not guaranteed to match the input
        // order.
        Iterator<Map.Entry<String, KeyFeatureItem>> iterator = content.entrySet().iterator();
        while(iterator.hasNext())
        {
        	Map.Entry<String, KeyFeatureItem> entry = iterator.next();
        	KeyFeatureItem keyfeature = entry.getValue();
        	result.add(keyfeature);
        }

        return result;
    }

    public KeyFeatureItem parserKeyFeatureItem(JSONObject jsonObject)
    {
        KeyFeatureItem keyFeatureItemItem = new KeyFeatureItem();

        keyFeatureItemItem.attribute_url = jsonObject
                .optString("attribute_url");
        keyFeatureItemItem.group_id = jsonObject.optInt("group_id");
        keyFeatureItemItem.group_title = jsonObject.optString("group_title");
        keyFeatureItemItem.is_feature = jsonObject.optInt("is_feature");
        keyFeatureItemItem.values = jsonObject.optString("values");
        keyFeatureItemItem.values_title = jsonObject.optString("values_title");

        return keyFeatureItemItem;
    }
}
