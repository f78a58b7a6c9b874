/*
 * Shows the user's rewards list, with a header of summary lines above it. onViewCreated shows the
 * loading view, fetches the reward status and sends the rewards request. On success it shows
 * either an empty-state layout or the list with a generated header, and on failure the loading
 * view turns into an error with a refresh option. A refresh sends the request again through
 * loadData.
 */
package com.zalleren.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.model.RewardData;
import com.zalleren.android.model.RewardSummaryItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.reward.RewardCreditsRequest;
import com.zalleren.android.ui.adapter.RewardListAdpter;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.Rewards;

import java.util.ArrayList;

public class RewardsAndCreditFragment extends HomeBaseFragment implements View.OnClickListener, LoadingInfoView.RefreshListener {

    private ListView listView;
    private LoadingInfoView mLoadingInfoView;

    /**
     * Kept from onCreateView so onSuccess can inflate the header.
     */
    private LayoutInflater Inflater;

    private View view;

    /**
     * relativeLayout is the empty-state block shown when there are no rewards.
     */
    private RelativeLayout summaryContainer,relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Inflater = inflater;
        view = inflater.inflate(R.layout.fragment_rewards_credits, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.rewardsListView);
        mLoadingInfoView = view.findViewById(R.id.loadingInfoView);
        // The loading view's refresh action calls back into onRefresh.
        mLoadingInfoView.setRefreshListener(this);
        relativeLayout = view.findViewById(R.id.rewardsxs_head1);
        mLoadingInfoView.showLoading();
        Rewards.getInstance().getRewardStatus(mContext);
        getRewards();
    }

    @Override
    public void onClick(View v) {
    }

    // 加载奖励数据
    public void getRewards() {
        RewardCreditsRequest request = new RewardCreditsRequest(this);
        request.get();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        RewardData rewards = (RewardData) result;
        // With no rewards, the list and loading view are hidden and only the empty-state layout
        // shows.
        if (rewards.rewardList.isEmpty()){
            listView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            mLoadingInfoView.setVisibility(View.GONE);
        }else {
            final RewardListAdpter adpter = new RewardListAdpter(mContext, rewards.rewardList);
            // Expired rewards in the received list are marked as read.
            Rewards.getInstance().markReadExpiredRewards(rewards.rewardList);
            ArrayList<RewardSummaryItem> summaryList = rewards.summaryList;

            View headView = Inflater.inflate(R.layout.layout_rewards_head, null);
            summaryContainer = headView.findViewById(R.id.summaryContainer);
            // Each summary line gets id i + 1 so that its BELOW rule can point at the previous
            // line's id i; the first line, id 1, gets a top margin of 40 instead. For example, the
            // third line, id 3, sits below id 2, and every line is aligned to the right.
            for (int i = 0; i < summaryList.size(); i++) {
                TextView summaryText = new TextView(mContext);
                summaryText.setText(summaryList.get(i).display_txt);
                summaryText.setPadding(0, 0, 0, 20);
                summaryText.getPaint().setFakeBoldText(true);
                summaryText.setTextColor(mContext.getResources().getColor(R.color.main_color));
                summaryText.setTextSize(15);
                int id = i + 1;
                summaryText.setId(id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 30;
                if (id != 1) {
                    params.addRule(RelativeLayout.BELOW, i);
                } else {
                    params.topMargin = 40;

                }
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                summaryContainer.addView(summaryText, params);
            }
            // The header is added before setAdapter, since older ListView versions accept headers
            // only before an adapter is set.
            listView.addHeaderView(headView);
            listView.setAdapter(adpter);
            mLoadingInfoView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // The loading view switches to its error state, and a long toast reports the failure.
        mLoadingInfoView.showError(true);
        Toast.makeText(mContext, mResources.getString(R.string.data_fail), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // The loading view's refresh button requests the rewards again.
        loadData();
    }

    private void loadData() {
        // Nothing is requested before onViewCreated has found the loading view.
        if (mLoadingInfoView != null) {
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();
            getRewards();
        }
    }


}
