/*
 * Feeds a list of keyword strings to a LineWrapAdapter, one inflated text entry per keyword. The
 * list is held by reference, so changes the caller makes to it show on the next getCount and
 * getView, and a null list reads as empty.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.widget.linewrap.LineWrapAdapter;

import java.util.ArrayList;

/**
 * Shows search keywords (top keywords or search history) as wrapped entries.
 */
public class SearchKeywordAdapter extends LineWrapAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> mKeywords;

    public SearchKeywordAdapter(Context context, ArrayList<String> keywords) {
        mInflater = LayoutInflater.from(context);
        mKeywords = keywords;
    }

    @Override
    public int getCount() {
        return mKeywords == null ? 0 : mKeywords.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeywords == null ? null : mKeywords.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new entry is inflated; a recycled one already has the keyword layout, and its
        // text is reset below on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_keyword, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_keyword_text)).setText(mKeywords.get(position));
        return convertView;
    }
}
