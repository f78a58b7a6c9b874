/*
 * Home tab that hosts a ProductListWaterfallFragment child set to one fixed category and the
 * "recommandations_type" source. The child list reloads when a currency or language change
 * broadcast arrives and each time this tab is shown again. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it is active for the whole fragment lifetime.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.ui.activity.RootActivity;

public class RecommendFragment extends HomeBaseFragment {
    /**
     * Holds the child list fragment, which is reused from the child fragment manager when one
     * already exists.
     */
    private ProductListWaterfallFragment mListView;
    private LayoutInflater mInflater;
    /**
     * Both actions force a full reload of the list, so prices and text follow the new setting.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.change.currency")) {
                mListView.loadListData(true);
            } else if (action.equals("action.change.language")) {
                mListView.loadListData(true);
            }
        }

    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        View v = mInflater.inflate(R.layout.recommend_fragment_layout, container, false);
        // This part of the layout is always hidden here.
        v.findViewById(R.id.recommend_frm_layout).setVisibility(View.GONE);
        // Sets up the child list before the view is returned.
        initListView();
        return v;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 当数据由true置为false时，该fragment被显示
        if (!hidden) {
            if (mListView != null) {
                // Each time the tab becomes visible again, the list reloads from its first page.
                mListView.loadListData(true);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.change.language");
        filter.addAction("action.change.currency");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the app's local broadcast manager, so only broadcasts sent within this app reach
        // the receiver.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initListView() {
       // Reusing the child that was restored with the fragment avoids adding a second list to the
       // same container.
       Fragment existing = getChildFragmentManager().findFragmentById(R.id.mFragmentContainerMain);
       mListView = existing instanceof ProductListWaterfallFragment ? (ProductListWaterfallFragment) existing
               : new ProductListWaterfallFragment();// 首页为瀑布流

        // These settings are applied to a reused child as well as to a new one.
        mListView.setCategoryId("6829");// 瀑布流设置类目
        mListView.setFromType("recommandations_type");
        // A reused child is already attached, so adding it again is skipped.
        if (mListView == existing) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.mFragmentContainerMain, mListView);
        // This commit does not throw if the state is already saved, but the add can then be lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
