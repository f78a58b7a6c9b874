package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.OrdersFragment;

/**
 * "My orders": tabs for all, pending, processing and shipped orders, each an OrdersFragment of that
 * type (extra "orderType" 0-3 picks the first tab). The fragment owns the title bar.
 */
public class MyOrderActitity extends SwipeBackBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        mTabs = findViewById(R.id.order_type_tabs);
        mTabs.setOnCheckedChangeListener(this);
        int type = getIntent().getIntExtra("orderType", 0);
        if (type < 0 || type >= mTabs.getChildCount()) {
            type = 0;
        }
        mTabs.check(mTabs.getChildAt(type).getId());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putInt("orderType", group.indexOfChild(group.findViewById(checkedId)));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.orders_container, fragment)
                .commitAllowingStateLoss();
    }
}
