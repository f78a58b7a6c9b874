package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.model.RewardItem;

import java.util.ArrayList;

/**
 * Adapter for reward rows. rewardList must be non-null, since getCount and getView use it
 * directly.
 */
public class RewardListAdpter extends BaseAdapter {
    private Context mContext;

    public RewardListAdpter(Context ctx, ArrayList<RewardItem> rewardList) {
        mContext = ctx;
        this.rewardList = rewardList;
    }

    private ArrayList<RewardItem> rewardList;

    @Override
    public int getCount() {

        return rewardList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the RewardItem.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        listHolder lh = null;
        // Rows are always inflated anew; recycled views are not reused
        if (0 == 0) {
            lh = new listHolder();
            convertView = LayoutInflater.from(mContext).inflate(2130903392, parent, false);
            lh.amountnumber = (TextView) convertView.findViewById(2131756632);
            lh.date = (TextView) convertView.findViewById(2131756635);
            lh.type = (TextView) convertView.findViewById(2131755408);
            lh.descSummer = (LinearLayout) convertView.findViewById(2131756636);
            lh.desc = (TextView) convertView.findViewById(2131756638);
            convertView.setTag(lh);
        } else {
            lh = (listHolder) convertView.getTag();
        }
        if(position==rewardList.size()){
        	lh.line.setVisibility(View.GONE);
        }
        lh.amountnumber.setText(rewardList.get(position).amount_txt);
        lh.date.setText(rewardList.get(position).expire_date);
        // An empty expire_tip gives the date one color, and any tip gives it the other.
        if (TextUtils.isEmpty(rewardList.get(position).expire_tip)) {
            lh.date.setTextColor(mContext.getResources().getColor(2131624029));
        } else {
            lh.date.setTextColor(mContext.getResources().getColor(2131624045));
        }
        lh.type.setText(rewardList.get(position).type);
        // The description block is hidden when the description is empty, so reused rows never show
        // stale text.
        if (!TextUtils.isEmpty(rewardList.get(position).description)) {
            lh.descSummer.setVisibility(View.VISIBLE);
            lh.desc.setText(rewardList.get(position).description);
        } else {
            lh.descSummer.setVisibility(View.GONE);
        }
        return convertView;

    }

    public class listHolder {
        public View line;

        public TextView amountnumber;
        public TextView date;
        public TextView type;
        public LinearLayout descSummer;
        public TextView desc;
    }
}
