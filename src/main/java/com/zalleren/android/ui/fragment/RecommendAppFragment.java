package com.zalleren.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalleren.android.ui.adapter.RecommendAdapter;

import java.util.Arrays;

/**
 * The shop's other apps ("Shop More"), each row linking to its store page. This app is the
 * adapter's "litb" entry, so the list holds the other two.
 */
public class RecommendAppFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(mContext);
        listView.setAdapter(new RecommendAdapter(mContext, Arrays.asList("mini", "flash")));
        return listView;
    }
}
