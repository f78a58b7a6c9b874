package com.zalleren.android.ui.activity;

import android.support.v4.app.Fragment;

import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.ui.fragment.SearchProductListWaterfallFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of a keyword search (extra "data": ProductListData with mFromType "search" and mQuery),
 * with the sort list and filter panel of the product list. The filter groups come with the
 * results; when the server maps the word to a category the screen turns into that category's list.
 */
public class SearchProductListActivity extends ProductListActivity {

    private SearchProductListWaterfallFragment mSearchFragment;

    @Override
    protected Fragment createListFragment() {
        mSearchFragment = new SearchProductListWaterfallFragment();
        mSearchFragment.setParams(mData.mQuery, mData.mFromType, mData.endtimes);
        mSearchFragment.updataNarrowCategory(mNarrowList);
        return mSearchFragment;
    }

    @Override
    protected void reloadList(String sortCode, int sortPos) {
        mSearchFragment.updataSort(sortCode, sortPos);
        mSearchFragment.updataNarrowCategory(mNarrowList);
        mSearchFragment.loadListData(true);
    }

    /** The list now shows category cid: title, default sort and that category's filter groups. */
    public void searchToBigWordsCategory(String title, String cid) {
        mData.mTitle = title;
        mData.mCId = cid;
        mData.mFromType = "category_type";
        mTitle.setText(title);
        selectDefaultSort("6d");
        mNarrowList.clear();
        setNarrowGroups(null);
        mSearchFragment.updataNarrowCategory(mNarrowList);
        loadNarrowGroups(cid);
    }

    /** Filter groups that came with the keyword results. */
    public void updateNarrowSearchResult(ArrayList<NarrowCategory> groups) {
        setNarrowGroups(groups);
    }

    /**
     * Selected filters as {group: [{"attributesValuesId": key}, ...]}, or null when none is
     * selected.
     */
    public JSONObject getSelectedAttributes() {
        JSONObject js = new JSONObject();
        try {
            for (NarrowCategory group : mNarrowList) {
                if (group.is_selected) {
                    JSONArray values = new JSONArray();
                    for (NarrowCategory value : group.subItemList) {
                        if (value.is_selected) {
                            values.put(new JSONObject().put("attributesValuesId", value.key));
                        }
                    }
                    js.put(group.group, values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.length() == 0 ? null : js;
    }
}
