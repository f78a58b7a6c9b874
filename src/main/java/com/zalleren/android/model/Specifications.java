/*
 * Parses a three-level specification table. parserSpecificationsList walks the outer array into
 * named sections and hands each section's "specItemList" to parserSpecItemList. That method maps
 * each row through parserSpecificationItem, which also copies the row's "specValue" entries. Each
 * level keeps the JSON array's order.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Specifications implements Serializable {
    public String showMoreSwitcher;
    public String class_style;
    public String i_specifications;
    public String i_showDetail;
    public String i_hideDetail;
    /**
     * Filled only by assigning the result of parserSpecificationsList; it stays null otherwise,
     * and is also null when that method gets a null array.
     */
    public ArrayList<SpecificationsList> specificationsList;

    public class SpecificationsList implements Serializable {
        public String specItemName;
        public ArrayList<SpecificationItem> specItemList;
    }

    public class SpecificationItem implements Serializable {
        public String thTitleClass;
        public String listStyle;
        public String specName;
        public ArrayList<SpecificationValue> specValue;
    }

    public class SpecificationValue implements Serializable {
        public String specTip; // 用;隔开可能有多个解释，用\n间隔
        public String value;
        public String highLight;
    }

    public ArrayList<SpecificationsList> parserSpecificationsList(
            JSONArray object) {
        // A null array gives null rather than an empty list. A section whose "specItemList" is
        // missing therefore ends up with a null specItemList, which callers must check.
        if (object == null) {
            return null;
        }
        ArrayList<SpecificationsList> list = new ArrayList<Specifications.SpecificationsList>();
        for (int i = 0; i < object.length(); i++) {
            SpecificationsList item = new SpecificationsList();
            item.specItemList = parserSpecItemList(object.optJSONObject(i)
                    .optJSONArray("specItemList"));
            item.specItemName = object.optJSONObject(i).optString("specItemName");
            list.add(item);
        }
        return list;
    }

    public ArrayList<SpecificationItem> parserSpecItemList(JSONArray object) {
        if (object == null) {
            return null;
        }
        ArrayList<SpecificationItem> list = new ArrayList<Specifications.SpecificationItem>();
        for (int i = 0; i < object.length(); i++) {
            SpecificationItem item = parserSpecificationItem((object
                    .optJSONObject(i)));
            list.add(item);
        }
        return list;
    }

    public SpecificationItem parserSpecificationItem(JSONObject object) {
        SpecificationItem item = new SpecificationItem();
        item.listStyle = object.optString("listStyle");
        item.specName = object.optString("specName");
        item.thTitleClass = object.optString("thTitleClass");
        JSONArray jsonArray = object.optJSONArray("specValue");
        // Created before the loop, so an empty "specValue" array gives an empty list rather than
        // null.
        item.specValue = new ArrayList<Specifications.SpecificationValue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            SpecificationValue itemValue = new SpecificationValue();
            JSONObject jsonValue = jsonArray.optJSONObject(i);
            // Missing keys read as empty strings through optString, so an absent highLight or
            // specTip is "" rather than null.
            itemValue.highLight = jsonValue.optString("highLight");
            itemValue.specTip = jsonValue.optString("specTip");
            itemValue.value = jsonValue.optString("value");
            item.specValue.add(itemValue);
        }
        return item;
    }
}
