/*
 * Parses a product's specification array into items, merging entries that share a values_title
 * into one. parserSpecificationItem maps a single JSON object. parserSpecificationItemList calls
 * it for each element, folds each result into a per-title map, then replays the titles in
 * first-seen order. Both nested classes are inner classes, so their instances must come from a
 * SpecificationNew object, as the parsers here do.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecificationNew implements Serializable {
    // 具体规格item
    public ArrayList<SpecificationNewItem> specificationItemList = new ArrayList<SpecificationNew.SpecificationNewItem>();

    public class SpecificaionIntentItem implements Serializable {
        public String attribute_value;
        public int attribute_value_id;
        public int isFeature;
    }

    public class SpecificationNewItem implements Serializable {

        public String attribute_url;// Fits this size
        public ArrayList<SpecificaionIntentItem> intent_items;

        public int group_id; // 1
        public String group_title; // Size
        /**
         * is_feature is_narrow(是否有广告连接),attribute_url(是否有广告链接)
         */
        public int is_feature; // 1
        public boolean is_narrow; // true
        public int attribute_value_id; // 121

        public String values; // Fits my size, 150m-S
        public String values_title; // Asian Size
        public String attributes_values_title_url;// sizes-guide

        public SpecificationNewItem() {
            intent_items = new ArrayList<SpecificationNew.SpecificaionIntentItem>();
        }
    }

    public ArrayList<SpecificationNewItem> parserSpecificationItemList(
            JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        ArrayList<SpecificationNewItem> array = new ArrayList<SpecificationNew.SpecificationNewItem>();
        // Keyed by values_title. optString never yields null, so all entries lacking a title merge
        // under the empty string.
        ConcurrentHashMap<String, SpecificationNewItem> intentMap = new ConcurrentHashMap<String, SpecificationNewItem>();
        // The map keeps no order, so this list records each title once, at its first appearance,
        // to fix the output order.
        ArrayList<String> titleIndex = new ArrayList<String>();

        // 相同标题的规格合并为一项，值用逗号连接
        for (int i = 0; i < jsonArray.length(); i++) {
            SpecificationNewItem item = new SpecificationNewItem();
            item = parserSpecificationItem(jsonArray.optJSONObject(i));
            // Every input entry, merged or not, leaves one intent record, so intent_items counts
            // the original entries for its title.
            SpecificaionIntentItem intent = new SpecificaionIntentItem();
            intent.attribute_value = item.values;
            intent.attribute_value_id = item.attribute_value_id;
            intent.isFeature = item.is_feature;
            // Example: entries ("Asian Size", "S", id 1) then ("Asian Size", "M", id 2) give one
            // item with values "S,M" and two intent records. Fields such as group_id and
            // attribute_url come from the first entry only.
            if (intentMap.containsKey(item.values_title)) {
                SpecificationNewItem newItem = intentMap.get(item.values_title);
                newItem.values += ("," + item.values);
                newItem.intent_items.add(intent);
            } else {
                item.intent_items.add(intent);
                titleIndex.add(item.values_title);
                intentMap.put(item.values_title, item);
            }
        }

        // 按标题首次出现的顺序输出
        for (String key : titleIndex) {
            SpecificationNewItem item = intentMap.get(key);
            array.add(item);
        }
        return array;
    }

    public SpecificationNewItem parserSpecificationItem(JSONObject jsonObject) {
        SpecificationNewItem item = new SpecificationNewItem();
        item.attribute_url = jsonObject.optString("attribute_url");
        item.group_id = jsonObject.optInt("group_id");
        item.group_title = jsonObject.optString("group_title");
        item.is_feature = jsonObject.optInt("is_feature");
        item.values = jsonObject.optString("values");
        item.values_title = jsonObject.optString("values_title");
        item.is_narrow = jsonObject.optBoolean("is_narrow");
        item.attribute_value_id = jsonObject.optInt("attribute_value_id");
        item.attributes_values_title_url = jsonObject
                .optString("attributes_values_title_url");
        return item;
    }
}
