package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalleren.android.model.QAItem;
import com.zalleren.android.ui.view.MyQAListView;

import java.util.ArrayList;

/**
 * Questions of a product, one MyQAListView (question, answers, reply button) per row. The list is
 * held by reference: the caller adds to it and calls notifyDataSetChanged.
 */
public class ProductQAListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<QAItem> mDatas;

    public ProductQAListAdapter(Context context, ArrayList<QAItem> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyQAListView view = convertView instanceof MyQAListView ? (MyQAListView) convertView
                : new MyQAListView(mContext);
        view.setData(mDatas.get(position));
        return view;
    }
}
